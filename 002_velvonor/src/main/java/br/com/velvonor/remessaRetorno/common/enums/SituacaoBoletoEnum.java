package br.com.velvonor.remessaRetorno.common.enums;

/**
 * Situação de um boleto no banco: gerado no sistema, enviado em remessa, ou o que o arquivo de
 * retorno informou sobre ele.
 */
public enum SituacaoBoletoEnum {

	/**
	 * The descriptions are display text. The retorno reader marks rejected entries
	 * BOLETO_REJEITADO, as the tests check.
	 */
	BOLETO_GERADO("Boleto gerado"),
	GERADO_REMESSA("Gerado arquivo de remessa"),
	BOLETO_REGISTRADO("Boleto registrado"),
	BOLETO_ALTERADO("Boleto alterado"),
	BOLETO_REJEITADO("Boleto rejeitado"),
	BOLETO_LIQUIDADO("Boleto liquidado"),
	BOLETO_BAIXADO("Boleto baixado"),
	BOLETO_CANCELADO("Boleto cancelado");

	private String descricao;

	SituacaoBoletoEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}

}
