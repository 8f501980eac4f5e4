/*
 * Consumer invoice filter over raw Object[] rows. Columns 5, 6, 18, 24, 25, 4, 2, 19, 8 and 9 are
 * tried in that order against the inherited searchString, and the first full match keeps the row.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;

import org.eclipse.jface.viewers.Viewer;

public class NotaFiscalConsumidorFilterOptimized extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		// element is a raw result row; each index is one selected column
		Object[] nota = (Object[]) element;

		if (searchString != null) {
			// Column 5 is the only one normalized on both sides with
			// FormatterHelper.normalizarString. Column 6 is lowercased, and the others are
			// compared as their plain toString text.
			if (nota[5] != null
				&& FormatterHelper.normalizarString(nota[5].toString().toLowerCase()).matches(
					FormatterHelper.normalizarString(searchString))) {
				return true;
			} else if (nota[6] != null && nota[6].toString().toLowerCase().matches(searchString)) {
				return true;
			} else if (nota[18] != null && nota[18].toString().matches(searchString)) {
				return true;
			} else if (nota[24] != null && nota[24].toString().matches(searchString)) {
				return true;
			} else if (nota[25] != null && nota[25].toString().matches(searchString)) {
				return true;
			} else if (nota[4] != null && nota[4].toString().replace(".",",").matches(searchString)) {
				return true;
			} else if (nota[2] != null && nota[2].toString().matches(searchString)) {
				return true;
			} else if (nota[19] != null && nota[19].toString().matches(searchString)) {
				return true;
			} else if ((nota[8] != null && nota[8].toString() != null && nota[8].toString().matches(searchString))) {
				return true;
			} else if ((nota[9] != null && nota[9].toString() != null && nota[9].toString().matches(searchString))) {
				return true;
			}
		}

		return false;
	}

}
