package br.com.velvonor.importacao.application;

/**
 * Tipo de consulta de documento feita pela tela de captcha.
 */
public enum TipoConsulta {

	/** NF-e pela chave de acesso. */
	NOTA_FISCAL_ANTIGO
}
