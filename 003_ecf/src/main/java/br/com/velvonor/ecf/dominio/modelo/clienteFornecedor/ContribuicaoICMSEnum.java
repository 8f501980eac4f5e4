/*
 * Lists the three ICMS contribution classes a client can have, each with a label, a numeric code,
 * an indicator code and the matching constant of the document emitter's enum, and converts an
 * indicator string back to a class.
 */
package br.com.velvonor.ecf.dominio.modelo.clienteFornecedor;

import br.com.velvonor.emissordoc.aplicacao.enuns.IdentificacaoContribuicaoICMSEnum;

public enum ContribuicaoICMSEnum {

	/**
	 * codigo and codigoIndicador differ: ISENTO has code 1 but indicator "2", NAO_CONTRIBUINTE
	 * code 2 but indicator "9".
	 */
	CONTRIBUINTE("Contribuinte", 0L, "1", IdentificacaoContribuicaoICMSEnum.CONTRIBUINTE), ISENTO("Isento", 1L, "2", IdentificacaoContribuicaoICMSEnum.ISENTO), NAO_CONTRIBUINTE("Não contribuinte", 2L, "9", IdentificacaoContribuicaoICMSEnum.NAO_CONTRIBUINTE);

	private String descricao;
	private Long codigo;
	private String codigoIndicador;
	private IdentificacaoContribuicaoICMSEnum contribuinteEmissor;

	private ContribuicaoICMSEnum(String descricao, Long codigo, String codigoIndicador, IdentificacaoContribuicaoICMSEnum contribuinteEmissor) {
		this.descricao = descricao;
		this.codigo = codigo;
		this.codigoIndicador = codigoIndicador;
		this.contribuinteEmissor = contribuinteEmissor;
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
	 * NAO_CONTRIBUINTE; null, "3" or " 1" return null.
	 */
	public static ContribuicaoICMSEnum getContribuinteICMSToIndicadorIE(String indicador) {
		if (indicador != null) {
			if (indicador.equals("01") || indicador.equals("1")) {
				return ContribuicaoICMSEnum.CONTRIBUINTE;
			} else if (indicador.equals("02") || indicador.equals("2")) {
				return ContribuicaoICMSEnum.ISENTO;
			} else if (indicador.equals("09") || indicador.equals("9")) {
				return ContribuicaoICMSEnum.NAO_CONTRIBUINTE;
			}
		}

		return null;
	}

	/**
	 * Correspondente desta contribuição no enum do emissor de documentos (IdentificacaoContribuicaoICMSEnum).
	 */
	public IdentificacaoContribuicaoICMSEnum getContribuinteEmissor() {
		return contribuinteEmissor;
	}

}
