package br.com.velvonor.remessaRetorno.common.enums;

/**
 * Tipo do boleto gerado pela API.
 */
public enum TipoBoletoEnum {

	/**
	 * This is the only type, so every boleto gets PADRAO.
	 */
	PADRAO;

}
