/*
 * Translates a bank-neutral CodigoMovimentacaoRemessaEnum action into the two-character code
 * Sicredi expects in a CNAB 400 remittance. This runs opposite to the return enums:
 * findByCodigoEnum looks up by the generic action, not by the bank code. This enum does not
 * implement a shared interface.
 */
package br.com.velvonor.remessaRetorno.common.enums.sicredi;

import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;

public enum CodigoMovimentacaoRemessaSicrediCNAB400Enum {
	
	  /**
	   * Only the actions listed here have a Sicredi code. Any other CodigoMovimentacaoRemessaEnum
	   * value makes findByCodigoEnum return null. Each generic action should appear at most once,
	   * or only the first constant would ever be found.
	   */
	  CADASTRO_TITULO							 	 ("01",	CodigoMovimentacaoRemessaEnum.ENTRADA_DE_TITULOS)	
	, PEDIDO_DE_BAIXA 					 				 ("02", CodigoMovimentacaoRemessaEnum.PEDIDO_DE_BAIXA)		
	, CONCESSAO_DE_ABATIMENTO 							 ("04", CodigoMovimentacaoRemessaEnum.CONCESSAO_DE_ABATIMENTO)
	, CANCELAMENTO_DE_ABATIMENTO_CONCEDIDO				 ("05", CodigoMovimentacaoRemessaEnum.CANCELAMENTO_DE_ABATIMENTO)
	, ALTERACAO_DE_VENCIMENTO							 ("06", CodigoMovimentacaoRemessaEnum.ALTERACAO_DE_VENCIMENTO)
	, PEDIDO_PROTESTO		                  			 ("09", CodigoMovimentacaoRemessaEnum.PROTESTAR)
	, SUSTAR_PROTESTO_E_BAIXAR_TITULO                    ("18", CodigoMovimentacaoRemessaEnum.SUSTAR_PROTESTO_E_BAIXAR_TITULO)
	, SUSTAR_PROTESTO_E_MANTER_EM_CARTEIRA               ("19", CodigoMovimentacaoRemessaEnum.SUSTAR_PROTESTO_E_MANTER_EM_CARTEIRA)
	, ALTERACAO_DE_OUTROS_DADOS                          ("31", CodigoMovimentacaoRemessaEnum.ALTERACAO_DE_OUTROS_DADOS)
	, INCLUIR_NEGATIVACAO                                ("45", CodigoMovimentacaoRemessaEnum.NEGATIVACAO_SEM_PROTESTO)
	;
	
	private String codigo;
	private CodigoMovimentacaoRemessaEnum codigoMovimentacaoRemessaEnum;
	
	private CodigoMovimentacaoRemessaSicrediCNAB400Enum (String codigo, CodigoMovimentacaoRemessaEnum codigoMovimentacaoRemessaEnum){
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
	 * Scans the constants in order and compares their generic action with equals. A null argument
	 * therefore returns null without throwing, and so does any action not listed above, such as
	 * one added to CodigoMovimentacaoRemessaEnum later without a matching constant here.
	 */
	public static CodigoMovimentacaoRemessaSicrediCNAB400Enum findByCodigoEnum(CodigoMovimentacaoRemessaEnum codigo){
		for (CodigoMovimentacaoRemessaSicrediCNAB400Enum codigoEnum : values()) {
			if(codigoEnum.getCodigoMovimentacaoRemessaEnum().equals(codigo)){
				return codigoEnum;
			}
		}
		return null;
	}
}
