/*
 * Lists card brands with their tBand code and display name; there is no lookup from code, so a
 * brand's code is only read out through getCodigo.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns;

/**
 * Card brand of a payment (tBand).
 */
public enum BandeiraCartaoDocumentoFiscalEnum {

	VISA("01", "Visa"),
	MASTERCARD("02", "Mastercard"),
	AMERICAN_EXPRESS("03", "American Express"),
	SOROCRED("04", "Sorocred"),
	DINERS_CLUB("05", "Diners Club"),
	ELO("06", "Elo"),
	HIPERCARD("07", "Hipercard"),
	AURA("08", "Aura"),
	CABAL("09", "Cabal"),
	OUTROS("99", "Outros");

	/**
	 * Two-digit, zero-padded strings, with 99 for brands not listed.
	 */
	private String codigo;
	private String descricao;

	private BandeiraCartaoDocumentoFiscalEnum(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

}
