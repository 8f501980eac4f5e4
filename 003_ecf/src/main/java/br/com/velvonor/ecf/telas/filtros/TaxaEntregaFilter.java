/*
 * Keeps a TaxaEntrega only when its lowercased nome fully matches searchString as a regular
 * expression; a null element is dropped and nome is assumed non-null.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.taxaEntrega.TaxaEntrega;

import org.eclipse.jface.viewers.Viewer;

public class TaxaEntregaFilter extends VelvonorFilter{

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(verificarNull())
			return true;
		
		TaxaEntrega p = (TaxaEntrega) element;
		if(p == null)
			return false;
		else if(p.getNome().toLowerCase().matches(searchString))
			return true;
		return false;
	}

}
