/*
 * Invoice filter over raw Object[] rows that tries columns 5, 4, 7, 1, 10 and 11 in that order
 * against the inherited searchString regex, keeping the row on the first full match.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;

import org.eclipse.jface.viewers.Viewer;

public class NotaFiscalFilterOptimized extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		// element is a raw result row; each index is one selected column
		Object[] nota = (Object[]) element;
		if (searchString != null) {
			// Column 5 is normalized on both sides and column 11 is lowercased; the rest are
			// matched as their plain toString text, and null columns are skipped.
			if (nota[5] != null && FormatterHelper.normalizarString(nota[5].toString().toLowerCase()).matches(FormatterHelper.normalizarString(searchString))) {
				return true;
			} else if (nota[4] != null && nota[4].toString().matches(searchString)) {
				return true;
			} else if (nota[7] != null && nota[7].toString().matches(searchString)) {
				return true;
			} else if (nota[1] != null && nota[1].toString().matches(searchString)) {
				return true;
			} else if (nota[10] != null && nota[10].toString().matches(searchString)) {
				return true;
			} else if ((nota[11] != null && nota[11].toString().toLowerCase().matches(searchString))) {
				return true;
			}
		}

		return false;
	}

}
