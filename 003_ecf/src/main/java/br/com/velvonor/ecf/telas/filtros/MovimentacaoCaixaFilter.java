/*
 * Filters cash movements in a JFace viewer and, as a side effect, records matching rows in
 * movimentacoesFiltradas. Checks run in order over id, date, entry/exit type, status code, reason
 * and value; status codes become words such as venda or sangria before matching. The list keeps
 * growing across select calls because nothing in this class clears it, and the setter is the only
 * way shown to replace it.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;

public class MovimentacaoCaixaFilter extends VelvonorFilter {

	/**
	 * Only some matching branches add to this list: the date, troco, dinheiro and motivo branches
	 * return true without recording the row.
	 */
	private List<MovimentacaoCaixa> movimentacoesFiltradas = Lists.newArrayList();

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		if (verificarNull()) {
			return true;
		}

		MovimentacaoCaixa movimentacao = (MovimentacaoCaixa) element;

		if (movimentacao.getId().toString().toLowerCase().matches(searchString)) {
			movimentacoesFiltradas.add(movimentacao);
			return true;
		}

		if (FormatterHelper.format(movimentacao.getDataMovimentacao()).toLowerCase().matches(searchString)) {
			return true;
		}

		if (movimentacao.getTipoMovimentacao().equals(MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA) &&
			"entrada".matches(searchString)) {
			movimentacoesFiltradas.add(movimentacao);
			return true;
		}

		if (movimentacao.getTipoMovimentacao().equals(MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA) &&
			"saída".matches(searchString)) {
			movimentacoesFiltradas.add(movimentacao);
			return true;
		}

		if (movimentacao.getStatus().equals("E") && "estorno".matches(searchString)) {
			movimentacoesFiltradas.add(movimentacao);
			return true;
		}

		if (movimentacao.getStatus().equals("V") && "venda".matches(searchString)) {
			movimentacoesFiltradas.add(movimentacao);
			return true;
		}

		if (movimentacao.getStatus().equals("C") && "compra".matches(searchString)) {
			movimentacoesFiltradas.add(movimentacao);
			return true;
		}

		if (movimentacao.getStatus().equals("T") && "transferência".matches(searchString)) {
			movimentacoesFiltradas.add(movimentacao);
			return true;
		}

		if (movimentacao.getStatus().equals("S") && "suprimento".matches(searchString)) {
			movimentacoesFiltradas.add(movimentacao);
			return true;
		}

		if (movimentacao.getStatus().equals("SA") && "sangria".matches(searchString)) {
			movimentacoesFiltradas.add(movimentacao);
			return true;
		}

		if (movimentacao.getStatus().equals("TR") && "troco".matches(searchString)) {
			return true;
		}

		// A reason containing troco is kept when searchString is exactly the pattern .*dinheiro.*,
		// so searching for dinheiro also lists change movements.
		if (movimentacao.getMotivo().toLowerCase().matches(".*troco.*")
			&& searchString.equals(".*dinheiro.*")) {
			return true;
		}

		if (FormatterHelper
			.normalizarString(movimentacao.getMotivo().toLowerCase())
			.matches(FormatterHelper.normalizarString(searchString))) {
			return true;
		}

		// Commas in the pattern become dots so it lines up with the value's toString text; for
		// example, .*1,50.* becomes .*1.50.*.
		if (movimentacao.getValor().toString().toLowerCase().matches(searchString.replaceAll(",", "."))) {
			movimentacoesFiltradas.add(movimentacao);
			return true;
		}

		return false;
	}

	public List<MovimentacaoCaixa> getMovimentacoesFiltradas() {
		return movimentacoesFiltradas;
	}

	/**
	 * Replaces the list outright, so later matches are added to whatever list the caller passes
	 * in.
	 */
	public void setMovimentacoesFiltradas(ArrayList<MovimentacaoCaixa> movimentacoes) {
		movimentacoesFiltradas = movimentacoes;
	}

}
