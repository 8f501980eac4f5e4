/*
 * Keeps an IFormaPagamento row when its payment form's description, or its paid amount formatted
 * as money, matches the search pattern. An empty term keeps all rows, and a null row is dropped.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;

import org.eclipse.jface.viewers.Viewer;

public class FormaPagamentoFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		IFormaPagamento forma = (IFormaPagamento) element;
		if (forma == null) {
			return false;
		}
		if (forma.getForma().getDescricaoForma().toLowerCase().matches(searchString)) {
			return true;
		}
		if (FormatterHelper.formatarValorMonetario(forma.getValorPago().toString()).toString().toLowerCase().matches(searchString)) {
			return true;
		}
		return false;
	}

}
