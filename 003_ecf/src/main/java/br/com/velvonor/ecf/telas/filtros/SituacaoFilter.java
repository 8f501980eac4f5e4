/*
 * Keeps a Situacao whose description or status description, lowercased, fully matches searchString
 * as a regular expression.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;

import org.eclipse.jface.viewers.Viewer;

public class SituacaoFilter extends VelvonorFilter{

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(this.verificarNull())
			return true; 
		
		Situacao equipamento = (Situacao) element;
		if(this.searchString != null){
			// The description and the status object are null-checked, but the status description
			// itself is assumed non-null.
			if(equipamento.getDescricao() != null && equipamento.getDescricao().toLowerCase().matches(searchString)){
				return true; 
			}else if(equipamento.getStatus() != null && equipamento.getStatus().getDescricao().toLowerCase().matches(searchString)){
				return true; 
			}
		}
		
		return false;
	}

}
