/*
 * Keeps a Seguradora whose id, nome or cnpj, each lowercased, matches searchString in full as a
 * regular expression.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.seguradora.Seguradora;

import org.eclipse.jface.viewers.Viewer;

public class SeguradoraFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(verificarNull())
			return true;
		
		Seguradora seguradora = (Seguradora) element;
		// A null element is dropped; the id is compared through its toString text, and nome and
		// cnpj are assumed non-null.
		if(seguradora == null)
			return false;
		else if(seguradora.getId().toString().toLowerCase().matches(searchString))
			return true;
		else if(seguradora.getNome().toLowerCase().matches(searchString))
			return true;
		else if(seguradora.getCnpj().toLowerCase().matches(searchString))
			return true;
		
		return false;
	}

}
