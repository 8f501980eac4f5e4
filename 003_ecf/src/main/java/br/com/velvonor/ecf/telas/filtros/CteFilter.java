/*
 * Keeps a Cte when searchString, applied with String.matches, fits any of these in order: its
 * number, its issue date as formatted by formatDate, its CFOP, the normalized nomeFantasia of
 * destinatario or remetente, its normalized produto predominante, or either of its two values. The
 * first hit keeps the row. With no hit, or when searchString is null, the Cte is dropped.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;

import org.eclipse.jface.viewers.Viewer;

public class CteFilter extends VelvonorFilter{

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(verificarNull()) return true;
		
		Cte cte = (Cte) element;
		
		// A null searchString skips every comparison and drops the row, since String.matches
		// throws on a null pattern.
		if(searchString != null){
			
            if(cte.getNumero().toString().matches(searchString))
            	return true;
            
            if(cte.getDataEmissao() != null && FormatterHelper.formatDate(cte.getDataEmissao()).toString().matches(searchString))
            	return true;
            
            if(cte.getCfop() != null && cte.getCfop().toString().matches(searchString))
            	return true;
            
            // Destinatario name is skipped when null, like remetente and produto below.
            if(cte.getDestinatario().getNomeFantasia() != null && FormatterHelper.normalizarString(cte.getDestinatario().getNomeFantasia().toLowerCase()).matches(FormatterHelper.normalizarString(searchString)))
            	return true;
            
            if(cte.getRemetente().getNomeFantasia() != null && FormatterHelper.normalizarString(cte.getRemetente().getNomeFantasia().toLowerCase().toString()).matches(FormatterHelper.normalizarString(searchString)))
            	return true;
            
            if(cte.getProdutoPredominante() != null && FormatterHelper.normalizarString(cte.getProdutoPredominante().toLowerCase()).matches(FormatterHelper.normalizarString(searchString)))
            	return true;
            
            // Both values are compared as their plain toString() text, with no monetary
            // formatting.
            if(cte.getValorPrestacaoServico().toString().matches(searchString))
            	return true;
            
			if(cte.getValorCarga().toString().matches(searchString))
				return true;
		}
		return false;
	}
}
