/*
 * Filters bank movements given as raw Object[] rows instead of entities, checking selected columns
 * against the inherited searchString regex and keeping the row on the first whole-text match.
 * Status codes are mapped through StatusMovimentoEnum, amounts and dates are reformatted before
 * matching, and each column is null-checked on its own.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.StatusMovimentoEnum;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.eclipse.jface.viewers.Viewer;

public class MovimentacaoBancariaFilterOptimized extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		if (verificarNull()) {
			return true;
		}

		// element is a raw result row; each index is one selected column
		Object[] mov = (Object[]) element;

		String d = "debito";
		String c = "credito";
		String d1 = "débito";
		String c1 = "crédito";

		// Column 2 holds the type code: C maps to the credit words and D to the debit words, each
		// in accented and unaccented form.
		if ((mov[2] != null) && mov[2].toString().equals("C")) {
			if (c.matches(searchString)) {
				return true;
			}
			if (c1.matches(searchString)) {
				return true;
			}
		}

		if ((mov[2] != null) && mov[2].toString().equals("D")) {
			if (d.matches(searchString)) {
				return true;
			}
			if (d1.matches(searchString)) {
				return true;
			}
		}

		// Enum.valueOf needs column 1 to hold the exact name of a StatusMovimentoEnum constant;
		// any other text throws IllegalArgumentException.
		if ((mov[1] != null) && StatusMovimentoEnum.valueOf(mov[1].toString()).getDescricao().toLowerCase().matches(searchString)) {
			return true;
		}

		if ((mov[5] != null) && FormatterHelper.normalizarString(mov[5].toString().toLowerCase()).matches(FormatterHelper.normalizarString(searchString.toLowerCase()))) {
			return true;
		}

		if ((mov[4] != null) && mov[4].toString().toLowerCase().matches(searchString)) {
			return true;
		}

		if ((mov[10] != null) && FormatterHelper.normalizarString(mov[10].toString().toLowerCase()).matches(FormatterHelper.normalizarString(searchString.toLowerCase()))) {
			return true;
		}

		if (mov[11] != null && !mov[11].toString().isEmpty()
			&& FormatterHelper.normalizarString(mov[11].toString().toLowerCase()).matches(FormatterHelper.normalizarString(searchString.toLowerCase()))) {
			return true;
		}

		if ((mov[7] != null) && mov[7].toString().toLowerCase().matches(searchString)) {
			return true;
		}

		// The decimal point is swapped for a comma, so an amount column value of 12.50 is tested
		// as 12,50.
		if ((mov[6] != null) && mov[6].toString().replace(".", ",").matches(searchString)) {
			return true;
		}

		try {
			if (mov[3] != null) {
				// Column 3 is parsed as yyyy-MM-dd and reformatted in the default locale's date
				// style. A ParseException returns false at once, so columns 8, 9, 13, 14 and 12
				// are never tried for that row.
				if (DateFormat.getDateInstance().format(new SimpleDateFormat("yyyy-MM-dd").parse(mov[3].toString())).toString().matches(searchString)) {
					return true;
				}
			}
		} catch (ParseException pe) {
			return false;
		}

		if (mov[8] != null && mov[8].toString().toLowerCase().matches(searchString)) {
			return true;
		}

		if (mov[9] != null && mov[9].toString().toLowerCase().matches(searchString)) {
			return true;
		}

		if (mov[13] != null && mov[13].toString().toLowerCase().matches(searchString)) {
			return true;
		}

		if (mov[14] != null && mov[14].toString().toLowerCase().matches(searchString)) {
			return true;
		}

		if (mov[12] != null && mov[12].toString().toLowerCase().matches(searchString)) {
			return true;
		}

		return false;
	}

}
