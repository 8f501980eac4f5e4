/*
 * Decides whether a consignment row, given as an Object array, matches the search pattern by
 * testing entries 4, 5, 6, 7, 9 and 10 in turn. Each non-null, non-empty entry and the pattern
 * both go through normalizarString before String.matches, which must cover the whole text.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;

import org.eclipse.jface.viewers.Viewer;

public class ConsignacaoFilter extends VelvonorFilter {

	public boolean select(Viewer viewer, Object parentElement, Object element) {

		if (verificarNull()) {
			return true;
		}
		// A row needs at least eleven entries, because entry 10 is read whenever no earlier entry
		// matched.
		Object[] obj = (Object[]) element;
		if (obj[4] != null && !obj[4].toString().isEmpty() && FormatterHelper.normalizarString(obj[4].toString()).matches(FormatterHelper.normalizarString(searchString))) {
			return true;
		}
		if (obj[5] != null && !obj[5].toString().isEmpty() && FormatterHelper.normalizarString(obj[5].toString()).matches(FormatterHelper.normalizarString(searchString))) {
			return true;
		}
		if (obj[6] != null && !obj[6].toString().isEmpty() && FormatterHelper.normalizarString(obj[6].toString()).matches(FormatterHelper.normalizarString(searchString))) {
			return true;
		}
		if (obj[7] != null && !obj[7].toString().isEmpty() && FormatterHelper.normalizarString(obj[7].toString()).matches(FormatterHelper.normalizarString(searchString))) {
			return true;
		}
		if (obj[9] != null && !obj[9].toString().isEmpty() && FormatterHelper.normalizarString(obj[9].toString()).matches(FormatterHelper.normalizarString(searchString))) {
			return true;
		}
		if (obj[10] != null && !obj[10].toString().isEmpty() && FormatterHelper.normalizarString(obj[10].toString()).matches(FormatterHelper.normalizarString(searchString))) {
			return true;
		}

		return false;
	}
}
