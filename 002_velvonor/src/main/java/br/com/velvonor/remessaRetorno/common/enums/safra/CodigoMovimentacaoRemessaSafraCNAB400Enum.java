/*
 * Translates the generic remittance movement chosen by the application into the two-character
 * instruction code the Safra CNAB400 remittance layout expects. Each constant pairs a Safra code
 * with one generic movement. findByCodigoEnum runs the reverse lookup used when building a
 * remittance line.
 */
package br.com.velvonor.remessaRetorno.common.enums.safra;

import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;

public enum CodigoMovimentacaoRemessaSafraCNAB400Enum {

	REMESSA("01", CodigoMovimentacaoRemessaEnum.ENTRADA_DE_TITULOS),
	PEDIDO_DE_BAIXA("02", CodigoMovimentacaoRemessaEnum.PEDIDO_DE_BAIXA),	
	CONCESSAO_DE_ABATIMENTO("04", CodigoMovimentacaoRemessaEnum.CONCESSAO_DE_ABATIMENTO),
	CANCELAMENTO_DE_ABATIMENTO("05", CodigoMovimentacaoRemessaEnum.CANCELAMENTO_DE_ABATIMENTO),
	ALTERACAO_DE_VENCIMENTO("06", CodigoMovimentacaoRemessaEnum.ALTERACAO_DE_VENCIMENTO),
	ALTERACAO_DE_SEU_NUMERO("08", CodigoMovimentacaoRemessaEnum.ALTERAR_NUMERO_DO_TITULO_DADO_PELO_CEDENTE),
	PEDIDO_PROTESTAR("09",CodigoMovimentacaoRemessaEnum.PROTESTAR),
	SUSTAR_PROTESTO_E_MANTER_EM_CARTEIRA("10", CodigoMovimentacaoRemessaEnum.SUSTAR_PROTESTO_E_MANTER_EM_CARTEIRA),
	DISPENSAR_COBRANCA_DE_JUROS_DE_MORA("11",CodigoMovimentacaoRemessaEnum.DISPENSAR_COBRANCA_DE_JUROS_DE_MORA),
	/**
	 * Safra code "31" is paired with the generic value-of-rebate change, not with a general value
	 * change.
	 */
	ALTERACAO_DO_VALOR("31",CodigoMovimentacaoRemessaEnum.ALTERACAO_DO_VALOR_DE_ABATIMENTO);
	
	private String codigo;
	private CodigoMovimentacaoRemessaEnum codigoMovimentacaoRemessaEnum;

	private CodigoMovimentacaoRemessaSafraCNAB400Enum(String codigo, CodigoMovimentacaoRemessaEnum codigoMovimentacaoRemessaEnum) {
		this.codigo = codigo;
		this.codigoMovimentacaoRemessaEnum = codigoMovimentacaoRemessaEnum;
	}
	
	public String getCodigo() {
		return this.codigo;
	}
	
	public CodigoMovimentacaoRemessaEnum getCodigoMovimentacaoRemessaEnum() {
		return codigoMovimentacaoRemessaEnum;
	}

	/**
	 * This returns the Safra constant paired with the given generic movement, or null when no
	 * constant carries it. The generic values here are all distinct, so at most one constant can
	 * match. A null argument yields null instead of throwing, because the comparison calls equals
	 * on the stored value.
	 */
	public static CodigoMovimentacaoRemessaSafraCNAB400Enum findByCodigoEnum(CodigoMovimentacaoRemessaEnum codigo) {
		for (CodigoMovimentacaoRemessaSafraCNAB400Enum codigoEnum : CodigoMovimentacaoRemessaSafraCNAB400Enum.values()) {
			if( codigoEnum.getCodigoMovimentacaoRemessaEnum().equals(codigo) ) {
				return codigoEnum;
			}
		}
		return null;
	}
}
