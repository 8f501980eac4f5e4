/*
 * Filters payable/receivable rows held as Object arrays against the search pattern, and keeps the
 * rows that passed the last run. select uses ContaPagarReceberViewModel.isContaAgrupada to choose
 * between two column layouts, and returns true at the first matching column. filter delegates to
 * the superclass and copies the survivors into contasFiltradas, which getContasFiltradas exposes.
 * Free text goes through normalizarString on both sides, dates through DateFormat, and amounts
 * through formatarValorMonetario.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;

import com.google.common.collect.Lists;

import java.text.DateFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.Viewer;

public class ContaPagarReceberFilter extends VelvonorFilter {

	/**
	 * Rows that passed the most recent filter call; the list is cleared at the start of each call.
	 */
	private List<Object[]> contasFiltradas = Lists.newArrayList();

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}

		// Any element that is not an Object array skips every check and is rejected.
		if (element instanceof Object[]) {
			Object[] obj = (Object[]) element;
			// Grouped rows keep the document number at 0, the customer/supplier at 2, the due date
			// at 3, the value at 6 and the category at 12. Other rows read entries 1, 3, 4, 5, 7,
			// 8, 10, 11, 24 and 12, so they need at least 25 entries.
			if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
				// NUMERO DO DOCUMENTO
				if (obj[0] != null && obj[0].toString().toLowerCase().matches(searchString)) {
					return true;
				}

				// DATA DE VENCIMENTO
				if (obj[3] != null && DateFormat.getDateInstance().format(obj[3]).matches(searchString)) {
					// Reached when the due date matches after DateFormat.getDateInstance() formats
					// it in the default locale's medium style. format accepts only a Date or a
					// Number, so any other type in this slot throws IllegalArgumentException.
					return true;
				}

				// VALOR
				if (obj[6] != null && FormatterHelper.formatarValorMonetario(obj[6].toString()).toLowerCase().matches(searchString)) {
					// Amounts are compared in formatarValorMonetario's output rather than their
					// raw toString, so the pattern must follow that formatted form.
					return true;
				}

				// CLIENTE FORNECEDOR
				if (obj[2] != null && StringUtils.isNotBlank(obj[2].toString()) && FormatterHelper.normalizarString(obj[2].toString()).matches(FormatterHelper.normalizarString(this.searchString))) {
					return true;
				}

				// CATEGORIA
				if (obj.length > 12) {
					if (obj[12] != null && StringUtils.isNotBlank(obj[12].toString()) && FormatterHelper.normalizarString(obj[12].toString()).matches(FormatterHelper.normalizarString(this.searchString))) {
						return true;
					}
				}

			} else {
				// NUMERO DE DOCUMENTO
				if (obj[1] != null && obj[1].toString().toLowerCase().matches(searchString)) {
					return true;
				}

				// NUMERO DA PARCELA
				if (obj[3] != null && obj[3].toString().toLowerCase().matches(searchString)) {
					return true;
				}

				// DATA DO VENCIMENTO
				if (obj[4] != null && DateFormat.getDateInstance().format(obj[4]).matches(searchString)) {
					return true;
				}

				// SITUACAO
				if (obj[5] != null && obj[5].toString().toLowerCase().matches(searchString)) {
					return true;
				}

				// PERCENTUAL DE JUROS
				if (obj[7] != null && FormatterHelper.formatarValorMonetario(obj[7].toString()).toLowerCase().matches(searchString)) {
					return true;
				}

				// PERCENTUAL DE MULTA
				if (obj[8] != null && FormatterHelper.formatarValorMonetario(obj[8].toString()).toLowerCase().matches(searchString)) {
					return true;
				}

				// NOME DO CLIENTE FORNECEDOR
				if (obj[10] != null && StringUtils.isNotBlank(obj[10].toString()) && FormatterHelper.normalizarString(obj[10].toString()).matches(FormatterHelper.normalizarString(this.searchString))) {
					return true;
				}

				// NOME FANTASIA DO CLIENTE FORNECEDOR
				if (obj[11] != null && StringUtils.isNotBlank(obj[11].toString()) && FormatterHelper.normalizarString(obj[11].toString()).matches(FormatterHelper.normalizarString(this.searchString))) {
					return true;
				}

				// ORIGEM
				if (obj[24] != null && StringUtils.isNotBlank(obj[24].toString()) && FormatterHelper.normalizarString(obj[24].toString()).matches(FormatterHelper.normalizarString(this.searchString))) {
					return true;
				}

				// CATEGORIA
				if (obj.length > 12) {
					if (obj[12] != null && StringUtils.isNotBlank(obj[12].toString()) && FormatterHelper.normalizarString(obj[12].toString()).matches(FormatterHelper.normalizarString(this.searchString))) {
						return true;
					}
				}
			}
		}

		return false;
	}

	@Override
	public Object[] filter(Viewer viewer, Object parent, Object[] elements) {
		contasFiltradas.clear();
		// Each survivor is cast to Object[] and stored in the order the superclass returned.
		Object[] filter = super.filter(viewer, parent, elements);
		for (Object object : filter) {
			contasFiltradas.add((Object[]) object);
		}
		return filter;
	}

	public List<Object[]> getContasFiltradas() {
		// Returns the live list, which the next filter call clears and refills.
		return contasFiltradas;
	}

}
