/*
 * Filters manifest rows given as Object arrays, testing the values at indexes 1, 2, 3, 5, 6, 7, 8
 * and 12 against the search pattern and keeping the row at the first match. Null slots are
 * skipped. Index 3 is parsed and reformatted as a date, indexes 7 and 8 are formatted as numbers,
 * and the rest are matched as text.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.eclipse.jface.viewers.Viewer;

public class ManifestoFilterOptimized extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		Object[] manifesto = (Object[]) element;

		if (manifesto[1] != null && manifesto[1].toString().toLowerCase().matches(searchString)) {
			return true;
		}
		if (manifesto[2] != null && manifesto[2].toString().toLowerCase().matches(searchString)) {
			return true;
		}
		try {
			// Index 3 must be text in the form yyyy-MM-dd HH:mm:ss.SSS. It is reformatted with
			// formatDate so the search sees the displayed date.
			if (manifesto[3] != null && FormatterHelper.formatDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(manifesto[3].toString())).matches(searchString)) {
				return true;
			}
		} catch (ParseException e) {
			// an unparseable date simply does not match
		}
		if (manifesto[5] != null && manifesto[5].toString().toLowerCase().matches(searchString)) {
			return true;
		}
		if (manifesto[6] != null && manifesto[6].toString().toLowerCase().matches(searchString)) {
			return true;
		}
		if (manifesto[7] != null && FormatterHelper.formatarValorMonetario(manifesto[7].toString()).toLowerCase().matches(searchString)) {
			return true;
		}
		// Index 8 must be numeric text, since new BigDecimal throws NumberFormatException on
		// anything else.
		if (manifesto[8] != null && FormatterHelper.formatarValorSemSimbolo(new BigDecimal(manifesto[8].toString())).toLowerCase().matches(searchString)) {
			return true;
		}
		if (manifesto[12] != null && manifesto[12].toString().toLowerCase().matches(searchString)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isFilterProperty(Object element, String property) {
		return true;
	}

}
