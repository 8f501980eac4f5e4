/*
 * Keeps a Tipo whose description or numero, lowercased, matches searchString in full as a regular
 * expression.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.tipo.Tipo;

import org.eclipse.jface.viewers.Viewer;

public class TipoFilter extends VelvonorFilter{

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(this.verificarNull())
			return true; 
		
		Tipo equipamento = (Tipo) element;
		if(this.searchString != null){
			// Both fields are null-checked; numero is compared through its toString text.
			if(equipamento.getDescricao() != null && equipamento.getDescricao().toLowerCase().matches(searchString)){
				return true; 
			}else if(equipamento.getNumero() != null && equipamento.getNumero().toString().toLowerCase().matches(searchString)){
				return true; 
			}
		}
		
		return false;
	}

}
