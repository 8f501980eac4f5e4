/*
 * Filters credit-entry movements in a JFace viewer, passing a row as soon as one field fully
 * matches the inherited searchString as a regex. Client name, status and note are passed through
 * FormatterHelper.normalizarString on both sides, while the voucher hash and the formatted value
 * are tested against the raw searchString.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;

import org.eclipse.jface.viewers.Viewer;

public class ValeCompraFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// verificarNull is inherited from VelvonorFilter. When it returns true, every row is
		// shown.
		if (verificarNull()) {
			return true;
		}
		MovimentacaoCreditoEntrada movimentacao = (MovimentacaoCreditoEntrada) element;
		// The credit and its client are null-checked first, so a movement without a client goes
		// straight on to the status test.
		if (movimentacao.getCreditoCliente() != null && movimentacao.getCreditoCliente().getClienteFornecedor() != null && FormatterHelper
				.normalizarString(movimentacao.getCreditoCliente().getClienteFornecedor().getNomeRazao()).matches(FormatterHelper.normalizarString(searchString))) {
			return true;
		}
		if (FormatterHelper.normalizarString(movimentacao.getStatus().getDescricao().toLowerCase()).matches(FormatterHelper.normalizarString(searchString))) {
			return true;
		}
		if (movimentacao.getObservacao() != null && FormatterHelper.normalizarString(movimentacao.getObservacao().toLowerCase()).matches(FormatterHelper.normalizarString(searchString))) {
			return true;
		}
		if (movimentacao.getHashVale() != null && movimentacao.getHashVale().toLowerCase().matches(searchString)) {
			return true;
		}
		// The amount is matched in the text form produced by formatarValorMonetario, so the search
		// must match that displayed text, not the raw number.
		if (movimentacao.getValor() != null && FormatterHelper.formatarValorMonetario(movimentacao.getValor().toString()).matches(searchString)) {
			return true;
		}

		return false;
	}
}
