/*
 * Keeps a Dependente whose lowercased name or CPF matches searchString as a regular expression,
 * testing the name first. When verificarNull() reports true, every element is kept.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Dependente;

import org.eclipse.jface.viewers.Viewer;

public class DependenteFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(verificarNull()) return true;
		
		Dependente dependente = (Dependente) element;
    	
        if(dependente.getNome().toLowerCase().matches(searchString)) return true;
        if(dependente.getCpf().toLowerCase().matches(searchString)) return true;
        
		return false;
	}
}
