package br.com.velvonor.emissordoc.aplicacao.interfaces.notas;

import br.com.velvonor.emissordoc.aplicacao.interfaces.IEstadoDocumentoFiscal;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/**
 * Fuel data of a product (group comb of the item).
 */
public interface ICombustivelDocumentoFiscal {

	/**
	 * ANP codes of the petroleum derivatives whose ICMS retained by ST is passed on to the state of
	 * destination in interstate operations (group ICMSST).
	 */
	List<String> CODIGOS_ANP_REPASSE_INTERESTADUAL = Arrays.asList("820101001", "820101010", "810102001", "810102004",
			"810102002", "810102003", "810101002", "810101001", "810101003", "220101003", "220101004", "220101002",
			"220101001", "220101005", "220101006", "560101001");

	String getCodigoAnp();

	String getCodigoCodif();

	IEstadoDocumentoFiscal getEstadoConsumo();

	String getDescricaoProdutoANP();

	BigDecimal getMargemGasDerivadoPetroleo();

	BigDecimal getMargemGasNaturalNatiocnal();

	BigDecimal getMargemGasNaturalInternacional();

	BigDecimal getValorPartidaGlp();

	/**
	 * Exact, case-sensitive match against the list above, so the code must be the bare digits with
	 * no spaces or punctuation. A null code gives false, not an exception.
	 */
	static boolean isCodigoAnpRepasseInterestadual(String codigoAnp) {
		return CODIGOS_ANP_REPASSE_INTERESTADUAL.contains(codigoAnp);
	}

}
