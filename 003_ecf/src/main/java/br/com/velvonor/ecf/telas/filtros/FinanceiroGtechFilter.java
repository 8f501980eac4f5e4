package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;

import com.ibm.icu.math.BigDecimal;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import org.eclipse.jface.viewers.Viewer;

public class FinanceiroGtechFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		@SuppressWarnings("unchecked")
		Map<String, String> boleto = (Map<String, String>) element;
		// getDateBoleto runs again for the format step, and the null test before that skips text
		// that fails to parse.
		if ((boleto.get("datavencimento") != null)
				&& (getDateBoleto(boleto, "datavencimento") != null)
				&& (FormatterHelper.formatDate(getDateBoleto(boleto, "datavencimento")).matches(searchString))) {
			return true;
		}
		if ((boleto.get("datapagamento") != null) && (getDateBoleto(boleto, "datapagamento") != null)
				&& (FormatterHelper.formatDate(getDateBoleto(boleto, "datapagamento")).matches(searchString))) {
			return true;
		}
		if ((boleto.get("instrucoes5") != null)
				&& (boleto.get("instrucoes5").toLowerCase().matches(searchString))) {
			return true;
		}
		if ((boleto.get("instrucoes6") != null)
				&& (boleto.get("instrucoes6").toLowerCase().matches(searchString))) {
			return true;
		}
		if ((boleto.get("instrucoes7") != null)
				&& (boleto.get("instrucoes7").toLowerCase().matches(searchString))) {
			return true;
		}
		if ((boleto.get("instrucoes8") != null)
				&& (boleto.get("instrucoes8").toLowerCase().matches(searchString))) {
			return true;
		}
		if ((boleto.get("nossonumero") != null) && (boleto.get("nossonumero").toLowerCase().matches(searchString))) {
			return true;
		}
		// The amount text is read as an ICU BigDecimal, fixed at two decimals and formatted as
		// money before it is matched.
		if ((boleto.get("valorboleto") != null)
				&& (FormatterHelper.formatarValorMonetario(new BigDecimal(boleto.get("valorboleto")).setScale(2).toString())
						.matches(searchString))) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null instead of throwing when the value cannot be parsed, and the callers treat that
	 * as no match.
	 */
	private Date getDateBoleto(Map<String, String> retorno, String tag) {
		try {
			return FormatterHelper.parseDataMask(retorno.get(tag), "yyyy-MM-dd");
		} catch (ParseException e) {
			return null;
		}
	}
}
