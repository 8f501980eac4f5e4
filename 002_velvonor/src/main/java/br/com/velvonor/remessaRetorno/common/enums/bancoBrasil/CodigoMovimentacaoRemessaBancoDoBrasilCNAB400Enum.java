/*
 * Maps the bank's CNAB 400 remittance movement codes to the bank-independent
 * CodigoMovimentacaoRemessaEnum values. Each constant holds the two-character bank code together
 * with the generic movement it stands for. findByCodigoEnum goes from a generic movement back to a
 * bank constant, and that constant's getCodigo then supplies the code text.
 */
package br.com.velvonor.remessaRetorno.common.enums.bancoBrasil;

import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;

public enum CodigoMovimentacaoRemessaBancoDoBrasilCNAB400Enum {

	/**
	 * Codes are two-digit strings that keep their leading zero, and no code appears twice in this
	 * enum. Several constants may still share one generic movement, as "02" and "03" both do.
	 */
	REGISTRO_DE_TITULOS("01", CodigoMovimentacaoRemessaEnum.ENTRADA_DE_TITULOS),
	SOLICITACAO_DE_BAIXA("02", CodigoMovimentacaoRemessaEnum.PEDIDO_DE_BAIXA),
	PEDIDO_DE_DEBITO_EM_CONTA("03", CodigoMovimentacaoRemessaEnum.PEDIDO_DE_BAIXA),
	CONCESSAO_DE_ABATIMENTO("04", CodigoMovimentacaoRemessaEnum.CONCESSAO_DE_ABATIMENTO),
	CANCELAMENTO_DE_ABATIMENTO("05", CodigoMovimentacaoRemessaEnum.CANCELAMENTO_DE_ABATIMENTO),
	ALTERACAO_DE_VENCIMENTO_DE_TITULO("06", CodigoMovimentacaoRemessaEnum.ALTERACAO_DE_VENCIMENTO),
	ALTERACAO_DO_NUMERO_DE_CONTROLE_DO_PARTICIPANTE("07", CodigoMovimentacaoRemessaEnum.ALTERAR_NUMERO_CONTROLE_DO_PARTICIPANTE),
	ALTERACAO_DO_NUMERO_DO_TITULO_DADO_PELO_BENEFICIÁRIO("08", CodigoMovimentacaoRemessaEnum.ALTERAR_NUMERO_DO_TITULO_DADO_PELO_CEDENTE),
	INSTRUCAO_PARA_PROTESTAR("09", CodigoMovimentacaoRemessaEnum.PROTESTAR),
	INSTRUCAO_PARA_SUSTAR_PROTESTO("10",  CodigoMovimentacaoRemessaEnum.CANCELAR_PROTESTO),
	INSTRUCAO_PARA_DISPENSAR_JUROS("11", CodigoMovimentacaoRemessaEnum.DISPENSAR_COBRANCA_DE_JUROS_DE_MORA),
	ALTERACAO_DE_NOME_E_ENDERECO_DO_PAGADOR("12", CodigoMovimentacaoRemessaEnum.ALTERAR_DADOS_DO_SACADO),
	ALTERAR_JUROS_DE_MORA_VIDE_OBSERVACOES("16", CodigoMovimentacaoRemessaEnum.ALTERACAO_DE_JUROS_DE_MORA),
	CONCEDER_DESCONTO("31", CodigoMovimentacaoRemessaEnum.CONCESSAO_DE_DESCONTO),
	NAO_CONCEDER_DESCONTO("32", CodigoMovimentacaoRemessaEnum.NAO_CONCEDER_DESCONTO),
	ALTERAR_DATA_PARA_CONCESSAO_DE_DESCONTO("34", CodigoMovimentacaoRemessaEnum.ALTERACAO_DE_VALOR_DATA_DE_DESCONTO),
	DISPENSAR_MULTA("36", CodigoMovimentacaoRemessaEnum.DISPENSAR_COBRANCA_DE_MULTA),
	DISPENSAR_INDEXADOR("37", CodigoMovimentacaoRemessaEnum.ALTERACAO_DE_VALOR_PERCENTUAL_DE_MULTA),
	DISPENSAR_PRAZO_LIMITE_DE_RECEBIMENTO("38", CodigoMovimentacaoRemessaEnum.PRAZO_LIMITE_DE_RECEBIMENTO_DISPENSAR),
	ALTERAR_PRAZO_LIMITE_DE_RECEBIMENTO("39", CodigoMovimentacaoRemessaEnum.PRAZO_LIMITE_DE_RECEBIMENTO_ALTERAR),
	ALTERAR_MODALIDADE_VIDE_OBSERVACOES("40", CodigoMovimentacaoRemessaEnum.TRANSFERENCIA_DE_CARTEIRA_MODALIDADE_DE_COBRANCA),
	INCLUSAO_DE_NEGATIVACAO_SEM_PROTESTO("85", CodigoMovimentacaoRemessaEnum.NEGATIVACAO_SEM_PROTESTO),
	EXCLUSAO_DE_NEGATIVACAO_SEM_PROTESTO("86", CodigoMovimentacaoRemessaEnum.SOLICITACAO_DE_BAIXA_DE_TITULO_NEGATIVADO_SEM_PROTESTO);

	
	/**
	 * Both fields are set once by the constructor and have no setters, so each constant's pairing
	 * is fixed for the life of the program.
	 */
	private String codigo;
	private CodigoMovimentacaoRemessaEnum codigoMovimentacaoRemessaEnum;
	
	private CodigoMovimentacaoRemessaBancoDoBrasilCNAB400Enum(String codigo, CodigoMovimentacaoRemessaEnum codigoMovimentacaoRemessaEnum) {
		this.codigo = codigo;
		this.codigoMovimentacaoRemessaEnum = codigoMovimentacaoRemessaEnum;
	}
	
	public String getCodigo() {
		return codigo;
	}

	public CodigoMovimentacaoRemessaEnum getCodigoMovimentacaoRemessaEnum() {
		return codigoMovimentacaoRemessaEnum;
	}



	/**
	 * Returns the first constant in declaration order whose generic code equals the argument, so
	 * for shared generic codes the earlier constant wins: PEDIDO_DE_BAIXA gives
	 * SOLICITACAO_DE_BAIXA ("02"), never "03". Reordering constants changes these results.
	 */
	public static CodigoMovimentacaoRemessaBancoDoBrasilCNAB400Enum findByCodigoEnum(CodigoMovimentacaoRemessaEnum codigo){
		
		for (CodigoMovimentacaoRemessaBancoDoBrasilCNAB400Enum codigoEnum : values()) {
			
			// Every constant is built with a non-null generic value. A null argument therefore
			// just fails each equals check and falls through to the null return instead of
			// throwing.
			if(codigoEnum.getCodigoMovimentacaoRemessaEnum().equals(codigo)){
				
				return codigoEnum;
			}
		}
		
		// Null also comes back for a generic movement that no constant maps to, so callers must
		// check the result before calling getCodigo on it.
		return null;
	}

}
