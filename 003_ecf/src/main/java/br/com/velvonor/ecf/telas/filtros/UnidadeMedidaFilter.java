/*
 * Keeps a UnidadeMedida whose sigla or description, lowercased, fully matches searchString as a
 * regular expression; a null element is dropped and both getters are assumed non-null.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;

import org.eclipse.jface.viewers.Viewer;

public class UnidadeMedidaFilter  extends VelvonorFilter  {
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(verificarNull())
			return true;
		
		UnidadeMedida d = (UnidadeMedida) element;
		if(d == null)
			return false;
		else if(d.getSigla().toString().toLowerCase().matches(searchString))
			return true;
		else if(d.getDescricao().toLowerCase().matches(searchString))
			return true;
		
		return false;
	}

}
