/*
 * Decides whether a settled-account row, held as an Object array, matches the search pattern;
 * ContaPagarReceberViewModel.isContaAgrupada chooses between two column layouts. Checks return
 * true at the first match, and a non-array element is rejected. Free-text columns go through
 * normalizarString on both sides, amounts through formatarValorMonetario and dates through
 * DateFormat.getDateInstance(). Each is compared with String.matches, so the pattern must cover
 * the whole text.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;

import java.text.DateFormat;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.Viewer;

public class ContasBaixadasFilter extends VelvonorFilter {

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		
		if (verificarNull()) {
			return true;
		}

		if (element instanceof Object[]) {
			Object[] obj = (Object[]) element;
			// The grouped layout reads entries 0, 2, 3, 4, 5, 6, 11 and 12, so such rows need at
			// least 13 entries. Ungrouped rows read up to entry 16 and need at least 17.
			if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
				// NUMERO DO DOCUMENTO
				if (obj[0] != null && obj[0].toString().toLowerCase().matches(searchString)) {
					return true;
				}

				// CLIENTE FORNECEDOR
				if (obj[2] != null && StringUtils.isNotBlank(obj[2].toString()) && FormatterHelper.normalizarString(obj[2].toString()).matches(FormatterHelper.normalizarString(this.searchString))) {
					return true;
				}

				// DATA VENCIMENTO
				if (obj[3] != null && DateFormat.getDateInstance().format(obj[3]).matches(searchString)) {
					return true;
				}
				// DATA BAIXA
				if (obj[4] != null && StringUtils.isNotBlank(obj[4].toString()) && FormatterHelper.normalizarString(obj[4].toString()).matches(FormatterHelper.normalizarString(this.searchString))) {
					// Unlike the due date in entry 3, the settlement date in entry 4 is matched as
					// the normalizarString form of its toString, not through DateFormat, so the
					// two dates are searched in different text forms.
					return true;
				}

				// COMPETENCIA
				if (obj[5] != null && obj[5].toString().toLowerCase().matches(searchString)) {
					return true;
				}

				// VALOR
				if (obj[6] != null && FormatterHelper.formatarValorMonetario(obj[6].toString()).toLowerCase().matches(searchString)) {
					return true;
				}

				// This checks obj[11] for null and formats obj[11].
				if (obj[11] != null && FormatterHelper.formatarValorMonetario(obj[11].toString()).toLowerCase().matches(searchString)) {
					return true;
				}

				// CADASTRO
				if (obj[12] != null && StringUtils.isNotBlank(obj[12].toString()) && FormatterHelper.normalizarString(obj[12].toString()).matches(FormatterHelper.normalizarString(this.searchString))) {
					return true;
				}

			} else {

				// NUMERO DE DOCUMENTO
				if (obj[2] != null && obj[2].toString().toLowerCase().matches(searchString)) {
					return true;
				}

				// NOME CLIENTE FORNECEDOR
				if (obj[3] != null && StringUtils.isNotBlank(obj[3].toString()) && FormatterHelper.normalizarString(obj[3].toString()).matches(FormatterHelper.normalizarString(this.searchString))) {
					return true;
				}

				// NOME FANTASIA CLIENTE FORNECEDOR
				if (obj[4] != null && StringUtils.isNotBlank(obj[4].toString()) && FormatterHelper.normalizarString(obj[4].toString()).matches(FormatterHelper.normalizarString(this.searchString))) {
					return true;
				}

				// CATEGORIA
				if (obj[5] != null && StringUtils.isNotBlank(obj[5].toString()) && FormatterHelper.normalizarString(obj[5].toString()).matches(FormatterHelper.normalizarString(this.searchString))) {
					return true;
				}

				// DATA BAIXA
				if (obj[6] != null && DateFormat.getDateInstance().format(obj[6]).matches(searchString)) {
					// DateFormat.format accepts only a Date or a Number, so a non-null entry 6
					// must be one of those. The default locale's medium style decides how the
					// pattern has to be written to match.
					return true;
				}
				
				// FORMA DE PAGAMENTO
				if (obj[7] != null && StringUtils.isNotBlank(obj[7].toString()) && FormatterHelper.normalizarString(obj[7].toString()).matches(FormatterHelper.normalizarString(this.searchString))) {
					return true;
				}

				// SITUACAO
				if (obj[8] != null && StringUtils.isNotBlank(obj[8].toString()) && FormatterHelper.normalizarString(obj[8].toString()).matches(FormatterHelper.normalizarString(this.searchString))) {
					return true;
				}

				// NUMERO DA PARCELA
				if (obj[9] != null && obj[9].toString().toLowerCase().matches(searchString)) {
					return true;
				}

				// VALOR
				if (obj[10] != null && FormatterHelper.formatarValorMonetario(obj[10].toString()).toLowerCase().matches(searchString)) {
					return true;
				}

				// VALOR
				if (obj[15] != null && FormatterHelper.formatarValorMonetario(obj[15].toString()).toLowerCase().matches(searchString)) {
					// Entry 15 is a second amount column, compared in its formatarValorMonetario
					// form just like entry 10.
					return true;
				}

				// CADASTRO
				if (obj[16] != null && StringUtils.isNotBlank(obj[16].toString()) && FormatterHelper.normalizarString(obj[16].toString()).matches(FormatterHelper.normalizarString(this.searchString))) {
					return true;
				}
			}
		}
		// Reached when no column matched, or when the element is not an Object array.
		return false;
	}

}
