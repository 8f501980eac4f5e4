/*
 * Keeps a SituacaoCheque whose id or description fully matches searchString as a regular
 * expression. The same test applies to the descriptions of its getStatusChequeEmitido,
 * getStatusChequeRecebido and getTipoCheque objects.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.situacao.SituacaoCheque;

import org.eclipse.jface.viewers.Viewer;

public class SituacaoChequeFilter extends VelvonorFilter{

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(this.verificarNull())
			return true; 
		
		SituacaoCheque situacaoCheque = (SituacaoCheque) element;
		// Each of those three objects is null-checked before its description is read, but the
		// description itself is assumed non-null.
		if(this.searchString != null){
			// Only this id comparison also lowercases searchString; the other branches lowercase
			// just the field text.
			if(situacaoCheque.getId().toString().toLowerCase().matches(searchString.toLowerCase())){
				return true; 
			}else if(situacaoCheque.getDescricao() != null && situacaoCheque.getDescricao().toLowerCase().matches(searchString)){
				return true; 
			}else if(situacaoCheque.getStatusChequeEmitido() != null && situacaoCheque.getStatusChequeEmitido().getDescricao().toLowerCase().matches(searchString)){
				return true;
			}else if(situacaoCheque.getStatusChequeRecebido() != null && situacaoCheque.getStatusChequeRecebido().getDescricao().toLowerCase().matches(searchString)){
				return true;
			}else if(situacaoCheque.getTipoCheque() != null && situacaoCheque.getTipoCheque().getDescricao().toLowerCase().matches(searchString)){
				return true;
			}
		}

		return false;
	}

}
