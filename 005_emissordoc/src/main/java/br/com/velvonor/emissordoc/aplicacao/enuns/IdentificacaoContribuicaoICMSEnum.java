/*
 * Maps ICMS taxpayer status to a numeric code and to a one-digit indicator string, and resolves
 * that indicator back to a constant.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns;

public enum IdentificacaoContribuicaoICMSEnum {
	
	CONTRIBUINTE("Contribuinte" , 0l , "1"),
	ISENTO("Isento" , 1l , "2"),
	NAO_CONTRIBUINTE("Não contribuinte" , 2l , "9");
	
	private String descricao;
	private Long codigo;
	private String codigoIndicador;
	
	private IdentificacaoContribuicaoICMSEnum(String descricao, Long codigo, String codigoIndicador) {
		this.descricao = descricao;
		this.codigo = codigo;
		this.codigoIndicador = codigoIndicador;
	}

	public String getDescricao() {
		return descricao;
	}

	public Long getCodigo() {
		return codigo;
	}
	
	public String getCodigoIndicador() {
		return codigoIndicador;
	}
	
	/**
	 * Accepts the indicator with or without a leading zero, so "09" and "9" both give
	 * NAO_CONTRIBUINTE; null, blank or any other text, including padded forms like " 1", returns
	 * null.
	 */
	public static IdentificacaoContribuicaoICMSEnum getContribuinteICMSToIndicadorIE(String indicadorIE) {
		if (indicadorIE != null) {
			if (indicadorIE.equals("01") || indicadorIE.equals("1")) {
				return CONTRIBUINTE;
			}
			if (indicadorIE.equals("02") || indicadorIE.equals("2")) {
				return ISENTO;
			}
			if (indicadorIE.equals("09") || indicadorIE.equals("9")) {
				return NAO_CONTRIBUINTE;
			}
		}
		return null;
	}
}
