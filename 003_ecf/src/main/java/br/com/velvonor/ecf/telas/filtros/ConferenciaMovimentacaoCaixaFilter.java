/*
 * Decides whether a cash-movement record matches the search pattern, and keeps the records that
 * passed the latest filtering run. select tests, in turn, the id, the formatted date, a word for
 * the entry/exit type, a word for the status, the reason and the amount, and returns true at the
 * first whole-string match. filter delegates to the superclass and copies its result into the list
 * that getMovimentacoesFiltradas returns.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.jface.viewers.Viewer;

public class ConferenciaMovimentacaoCaixaFilter extends VelvonorFilter {

	/**
	 * Holds the survivors of the most recent filter call only, because each call clears it first.
	 */
	private List<MovimentacaoCaixa> movimentacoesFiltradas = Lists.newArrayList();

	public boolean select(Viewer viewer, Object parentElement, Object element) {

		// When verificarNull() is true, every element passes without any field being checked.
		if (verificarNull()) {
			return true;
		}

		MovimentacaoCaixa movimentacao = (MovimentacaoCaixa) element;

		// VERIFICA O ID E A DATA DE MOVIMENTACAO
		if (movimentacao.getId().toString().toLowerCase().matches(searchString)) {
			return true;
		}

		if (FormatterHelper.format(movimentacao.getDataMovimentacao()).toLowerCase().matches(searchString)) {
			return true;
		}

		// VERIFICA O TIPO DA MOVIMENTACAO
		if (movimentacao.getTipoMovimentacao().equals(MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA) && ("entrada".matches(searchString))) {
			// Type and status codes are never matched directly. A code passes only when the
			// pattern matches its fixed word: for example, status "SA" passes when the pattern
			// matches "sangria". Because every branch returns, a failed test falls through to the
			// next one.
			return true;
		} else if (movimentacao.getTipoMovimentacao().equals(MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA) && ("saída".matches(searchString))) {
			return true;
		}

		// VERIFICA O STATUS DA MOVIMENTACAO
		else if (movimentacao.getStatus().equals("E") && ("estorno".matches(searchString))) {
			return true;
		} else if (movimentacao.getStatus().equals("V") && ("venda".matches(searchString))) {
			return true;
		} else if (movimentacao.getStatus().equals("C") && ("compra".matches(searchString))) {
			return true;
		} else if (movimentacao.getStatus().equals("T") && ("transferência".matches(searchString))) {
			return true;
		} else if (movimentacao.getStatus().equals("S") && ("suprimento".matches(searchString))) {
			return true;
		} else if (movimentacao.getStatus().equals("SA") && ("sangria".matches(searchString))) {
			return true;
		} else if (movimentacao.getStatus().equals("TR") && ("troco".matches(searchString))) {
			return true;
		}

		// VERIFICA DE ACORDO COM O MOTIVO DA MOVIMENTACAO
		if (movimentacao.getMotivo().toLowerCase().matches(searchString)) {
			return true;
		}

		// VERIFICA DE ACORDO COM O VALOR DA MOVIMENTACAO
		if (movimentacao.getValor() != null) {
			// Commas in the pattern become dots, and a regex reads a dot as any character. For
			// example, ".*10,5.*" becomes ".*10.5.*", which matches the text "10.50".
			if (movimentacao.getValor().toString().toLowerCase().matches(searchString.replaceAll(",", ".").toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Object[] filter(Viewer viewer, Object parent, Object[] elements) {
		movimentacoesFiltradas.clear();
		// Each surviving element is cast to MovimentacaoCaixa and stored in the order returned, so
		// the list mirrors the returned array.
		Object[] filter = super.filter(viewer, parent, elements);
		for (Object object : filter) {
			movimentacoesFiltradas.add((MovimentacaoCaixa) object);
		}
		return filter;
	}

	public List<MovimentacaoCaixa> getMovimentacoesFiltradas() {
		// Returns the live list rather than a copy, so the next filter call clears and refills
		// what callers hold.
		return movimentacoesFiltradas;
	}

}
