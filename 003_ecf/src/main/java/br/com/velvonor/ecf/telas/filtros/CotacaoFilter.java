/*
 * Decides whether an exchange-rate quote matches the search pattern. It tries the currency
 * description, then the quote date formatted by FormatterHelper.formatDate, then the value's
 * toString, returning true at the first whole-string match.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.moeda.Cotacao;

import org.eclipse.jface.viewers.Viewer;

public class CotacaoFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		
		if (verificarNull()) {
			return true;
		}
		
		Cotacao cotacao = (Cotacao) element;
		
		// VERIFICA A DESCRICAO DA MOEDA
		if (cotacao.getMoeda() != null && cotacao.getMoeda().getDescricao().toLowerCase().matches(searchString)) {
			return true;
		}
		
		// VERIFICA A DATA DA COTACAO
		if (cotacao.getDataCotacao() != null && FormatterHelper.formatDate(cotacao.getDataCotacao()).toString().matches(searchString)) {
			return true;
		}
		
		// VERIFICA O VALOR DA COTACAO
		if (cotacao.getValor().toString().matches(searchString)) {
			// Reached when the value's plain toString matches. The value is not null-checked, so
			// every quote that gets this far must have one.
			return true;
		}
		
		return false;
	}

}
