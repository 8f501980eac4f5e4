/*
 * Keeps a Departamento whose lowercased code or description matches searchString as a regular
 * expression. A null element is dropped, and when verificarNull() reports true every element is
 * kept.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;

import org.eclipse.jface.viewers.Viewer;

public class DepartamentoFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(verificarNull()) return true;
		
		Departamento d = (Departamento) element;
    	
        if(d == null) return false;
        
        if(d.getCodigo().toString().toLowerCase().matches(searchString)) return true;
        if(d.getDescricao().toLowerCase().matches(searchString)) return true;
        
		return false;
	}
}
