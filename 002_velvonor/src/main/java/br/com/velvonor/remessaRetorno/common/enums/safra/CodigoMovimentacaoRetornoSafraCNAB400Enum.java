/*
 * Maps each two-character movement code read from a Safra CNAB 400 return to a readable
 * description and a SituacaoBoletoEnum state, exposed through the CodigoMovimentacaoRetornoEnum
 * interface. A caller passes the code field to findByCodigo and then reads getSituacaoBoleto or
 * getDescricao from the constant it gets back. findByCodigo returns null when no constant has that
 * code, so the caller has to handle that case.
 */
package br.com.velvonor.remessaRetorno.common.enums.safra;

import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRetornoEnum;
import br.com.velvonor.remessaRetorno.common.enums.SituacaoBoletoEnum;

public enum CodigoMovimentacaoRetornoSafraCNAB400Enum implements CodigoMovimentacaoRetornoEnum {
	
	  /**
	   * Several codes lead to the same state. For example, "06", "15" and "41" all give
	   * BOLETO_LIQUIDADO, so the state alone cannot tell you which code was received. Each code
	   * string must stay unique, because findByCodigo returns the first match in declaration
	   * order.
	   */
	  ENTRADA_CONFIRMADA                             ("02", "Entrada Confirmada",                            SituacaoBoletoEnum.BOLETO_REGISTRADO)
	, ENTRADA_REJEITADA                              ("03", "Entrada Rejeitada",                             SituacaoBoletoEnum.BOLETO_REJEITADO)
	, LIQUIDACAO_NORMAL                              ("06", "Liquidação normal",                             SituacaoBoletoEnum.BOLETO_LIQUIDADO)
	, BAIXADO_AUTOMAT_VIA_ARQUIVO                    ("09", "Baixado Automatica via Arquivo",                SituacaoBoletoEnum.BOLETO_BAIXADO)
	, BAIXADO_CONFORME_INSTRUCOES_DA_AGENCIA         ("10", "Baixado conforme instruções da Agência",        SituacaoBoletoEnum.BOLETO_BAIXADO)
	, EM_SER_ARQUIVO_DE_TITULOS_PENDENTES            ("11", "Em Ser - Arquivo de Títulos pendentes",         SituacaoBoletoEnum.BOLETO_REJEITADO)
	, ABATIMENTO_CONCEDIDO                           ("12", "Abatimento Concedido",                          SituacaoBoletoEnum.BOLETO_ALTERADO)
	, ABATIMENTO_CANCELADO                           ("13", "Abatimento Cancelado",                          SituacaoBoletoEnum.BOLETO_ALTERADO)
	, VENCIMENTO_ALTERADO                            ("14", "Vencimento Alterado",                           SituacaoBoletoEnum.BOLETO_ALTERADO)
	, LIQUIDACAO_EM_CARTORIO             			 ("15", "Liquidação em Cartório",                        SituacaoBoletoEnum.BOLETO_LIQUIDADO)
	, CONFIRMACAO_RECEB_INST_DE_PROTESTO             ("19", "Confirmação Recebimento Instrução de Protesto", SituacaoBoletoEnum.BOLETO_ALTERADO)
	, CONFIRMACAO_RECEBIMENTO_INSTRUCAO_SUSTACAO_DE_PROTESTO ("20", "Confirmação Recebimento Instrução Sustação de Protesto", SituacaoBoletoEnum.BOLETO_ALTERADO)
	, ACERTO_DO_CONTROLE_DO_PARTICIPANTE             ("21", "Transferência de Beneficiário",                 SituacaoBoletoEnum.BOLETO_ALTERADO)
	, ENTRADA_DO_TITULO_EM_CARTORIO                  ("23", "Entrada do Título em Cartório",                 SituacaoBoletoEnum.BOLETO_ALTERADO)
	, BAIXA_TITULO_PROTESTADO			  			 ("40", "Baixa de Título Protestado",    				 SituacaoBoletoEnum.BOLETO_BAIXADO)
	, LIQUIDACAO_TITULO_BAIXADO                  	 ("41", "Liquidação de Título Baixado",                  SituacaoBoletoEnum.BOLETO_LIQUIDADO)
	, TITULO_RETIRADO_CARTORIO           			 ("42", "Título Retirado do Cartório",                   SituacaoBoletoEnum.BOLETO_ALTERADO)
	, VALOR_TITULO_ALTERADO                  		 ("51", "Valor do Título Alterado",                      SituacaoBoletoEnum.BOLETO_ALTERADO)
	, ACERTO_DATA_EMISSAO          					 ("52", "Acerto de Data de Emissão",                     SituacaoBoletoEnum.BOLETO_ALTERADO);
	
	/**
	 * Only the constructor sets these three fields, and the enum has no setters, so each
	 * constant's values are fixed once the class loads.
	 */
	private String codigo;
	private String descricao;
	private SituacaoBoletoEnum situacaoBoleto;
	
	private CodigoMovimentacaoRetornoSafraCNAB400Enum (String codigo, String descricao, SituacaoBoletoEnum situacaoBoleto) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.situacaoBoleto = situacaoBoleto;
	}

	@Override
	public String getCodigo() {
		return codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	@Override
	public SituacaoBoletoEnum getSituacaoBoleto() {
		return situacaoBoleto;
	}
	
	/**
	 * Walks values() in declaration order and compares with String.equals, so the match is exact.
	 * "2" or " 02" will not find "02", and the caller must trim and zero-pad the field first. The
	 * return type is the shared interface, so callers can handle this bank's enum the same way as
	 * other banks' enums.
	 */
	public static CodigoMovimentacaoRetornoEnum findByCodigo(String codigo){
		for (CodigoMovimentacaoRetornoSafraCNAB400Enum codigoEnum : values()) {
			// The comparison is made on the constant's code, so a null argument makes equals
			// return false instead of throwing.
			if(codigoEnum.getCodigo().equals(codigo)){
				return codigoEnum;
			}
		}
		// Reached for an unknown code and for a null argument.
		return null;
	}
}
