/*
 * Keeps a Subdepartamento whose code, through its toString text, or description fully matches
 * searchString after lowercasing; a null element is dropped and both getters are assumed non-null.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;

import org.eclipse.jface.viewers.Viewer;

public class SubdepartamentoFilter extends VelvonorFilter{

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(this.verificarNull())
			return true;
		
		Subdepartamento s = (Subdepartamento) element;
		if(s == null)
			return false;
		else if(s.getCodigo().toString().toLowerCase().matches(this.searchString))
			return true;
		else if(s.getDescricao().toLowerCase().matches(this.searchString))
			return true;
		return false;
	}

}
