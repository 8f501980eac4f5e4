/*
 * Translates the generic remessa movement enum into the two-digit codes Bradesco CNAB 400 expects
 * for outgoing instructions. The lookup runs from the generic value to the bank constant through
 * findByCodigoEnum, and getCodigo on the result yields the code text. Unlike the return enums,
 * this one implements no shared interface and carries no description or situation.
 */
package br.com.velvonor.remessaRetorno.common.enums.bradesco;

import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;

public enum CodigoMovimentacaoRemessaBradescoCNAB400Enum {
	
	/**
	 * Each constant pairs a Bradesco code with one generic movement. No generic value appears
	 * twice, so the reverse lookup below is unambiguous.
	 */
	REMESSA("01", CodigoMovimentacaoRemessaEnum.ENTRADA_DE_TITULOS),
	PEDIDO_DE_BAIXA("02", CodigoMovimentacaoRemessaEnum.PEDIDO_DE_BAIXA),
	PEDIDO_DE_PROTESTO_FALIMENTAR("03", CodigoMovimentacaoRemessaEnum.PROTESTO_PARA_FINS_FALIMENTARES),
	CONCESSAO_DE_ABATIMENTO("04", CodigoMovimentacaoRemessaEnum.CONCESSAO_DE_ABATIMENTO),
	CANCELAMENTO_DE_ABATIMENTO("05", CodigoMovimentacaoRemessaEnum.CANCELAMENTO_DE_ABATIMENTO),
	ALTERACAO_DE_VENCIMENTO("06", CodigoMovimentacaoRemessaEnum.ALTERACAO_DE_VENCIMENTO),
	ALTERACAO_DO_CONTROLE_DO_PARTICIPANTE("07", CodigoMovimentacaoRemessaEnum.ALTERAR_DADOS_DO_SACADO),
	ALTERACAO_DE_SEU_NUMERO("08", CodigoMovimentacaoRemessaEnum.ALTERAR_NUMERO_DO_TITULO_DADO_PELO_CEDENTE),
	PEDIDO_PROTESTAR("09", CodigoMovimentacaoRemessaEnum.PROTESTAR),
	SUSTAR_PROTESTO_E_BAIXAR_TITULO("18", CodigoMovimentacaoRemessaEnum.SUSTAR_PROTESTO_E_BAIXAR_TITULO),
	SUSTAR_PROTESTO_E_MANTER_EM_CARTEIRA("19", CodigoMovimentacaoRemessaEnum.SUSTAR_PROTESTO_E_MANTER_EM_CARTEIRA),
	ALTERACAO_DO_VALOR("20", CodigoMovimentacaoRemessaEnum.ALTERACAO_DO_VALOR_DE_ABATIMENTO),
	ALTERACAO_DE_CARTEIRA("40", CodigoMovimentacaoRemessaEnum.ALTERACAO_DE_CARTEIRA),
	PEDIDO_NEGATIVACAO("45", CodigoMovimentacaoRemessaEnum.NEGATIVACAO_SEM_PROTESTO);

	private String codigo;
	private CodigoMovimentacaoRemessaEnum codigoMovimentacaoRemessaEnum;

	CodigoMovimentacaoRemessaBradescoCNAB400Enum(String codigo, CodigoMovimentacaoRemessaEnum codigoMovimentacaoRemessaEnum) {
		this.codigo = codigo;
		this.codigoMovimentacaoRemessaEnum = codigoMovimentacaoRemessaEnum;
	}

	/**
	 * @return the codigo
	 */
	public String getCodigo() {
		return codigo;
	}

	/**
	 * @return the codigoMovimentacaoRemessaEnum
	 */
	public CodigoMovimentacaoRemessaEnum getCodigoMovimentacaoRemessaEnum() {
		return codigoMovimentacaoRemessaEnum;
	}
	

	/**
	 * Scans values() in declaration order and returns the constant whose generic movement equals
	 * the argument. For example, ALTERACAO_DE_VENCIMENTO resolves to the constant of the same
	 * name, whose getCodigo is "06". A null argument, or a generic movement with no entry here,
	 * returns null, so the result must be checked before reading its code.
	 */
	public static CodigoMovimentacaoRemessaBradescoCNAB400Enum findByCodigoEnum(CodigoMovimentacaoRemessaEnum codigo) {
		for (CodigoMovimentacaoRemessaBradescoCNAB400Enum codigoEnum : values()) {
			if (codigoEnum.getCodigoMovimentacaoRemessaEnum().equals(codigo)) {
				return codigoEnum;
			}
		}
		return null;
	}

}
