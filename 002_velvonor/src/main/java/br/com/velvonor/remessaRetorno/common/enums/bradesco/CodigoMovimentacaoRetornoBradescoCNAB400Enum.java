/*
 * Maps Bradesco CNAB 400 return movement codes, two-digit strings from "02" to "74", to a
 * description and a generic boleto situation. findByCodigo scans the constants for an exact code
 * match and returns it as the shared CodigoMovimentacaoRetornoEnum, through which callers read the
 * situation. The table is not contiguous: only the listed codes resolve, and each constant's
 * fields are fixed at construction.
 */
package br.com.velvonor.remessaRetorno.common.enums.bradesco;

import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRetornoEnum;
import br.com.velvonor.remessaRetorno.common.enums.SituacaoBoletoEnum;

public enum CodigoMovimentacaoRetornoBradescoCNAB400Enum implements CodigoMovimentacaoRetornoEnum {

	/**
	 * Every code in this list is distinct, so a lookup can match at most one constant and
	 * declaration order does not affect the result.
	 */
	ENTRADA_CONFIRMADA("02","Entrada Confirmada", SituacaoBoletoEnum.BOLETO_REGISTRADO),
	ENTRADA_REJEITADA("03","Entrada Rejeitada", SituacaoBoletoEnum.BOLETO_REJEITADO),
	/**
	 * "06", "15", "16" and "17" all resolve to BOLETO_LIQUIDADO. A caller that must tell a normal
	 * payment from a notary or cheque payment has to look at the constant or its description,
	 * because the situation alone cannot show the difference.
	 */
	LIQUIDACAO_NORMAL("06","Liquidação normal", SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	/**
	 * Code "09" is mapped to baixado, not to liquidated; situation depends
	 * on the bank's enum, not on the code value.
	 */
	BAIXADO_AUTOMAT_VIA_ARQUIVO("09","Baixado Automatica via Arquivo", SituacaoBoletoEnum.BOLETO_BAIXADO),
	/**
	 * "09" and "10" both yield BOLETO_BAIXADO, so the situation alone does not show whether the
	 * write-off came from the file or from the branch.
	 */
	BAIXADO_CONFORME_INSTRUCOES_DA_AGENCIA("10","Baixado conforme instruções da Agência", SituacaoBoletoEnum.BOLETO_BAIXADO),
	EM_SER_ARQUIVO_DE_TITULOS_PENDENTES("11","Em Ser - Arquivo de Títulos pendentes", SituacaoBoletoEnum.BOLETO_REJEITADO),
	ABATIMENTO_CONCEDIDO("12","Abatimento Concedido", SituacaoBoletoEnum.BOLETO_ALTERADO),
	ABATIMENTO_CANCELADO("13","Abatimento Cancelado", SituacaoBoletoEnum.BOLETO_ALTERADO),
	VENCIMENTO_ALTERADO("14","Vencimento Alterado", SituacaoBoletoEnum.BOLETO_ALTERADO),
	LIQUIDACAO_EM_CARTORIO("15","Liquidação em Cartório", SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	TITULO_PAGO_EM_CHEQUE_VINCULADO("16","Título Pago em Cheque – Vinculado", SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	LIQUIDACAO_APOS_BAIXA_OU_TITULO_NAO_REGISTRADO("17","Liquidação após baixa ou Título não registrado", SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	ACERTO_DE_DEPOSITARIA("18","Acerto de Depositária", SituacaoBoletoEnum.BOLETO_REJEITADO),
	CONFIRMACAO_RECEB_INST_DE_PROTESTO("19","Confirmação Recebimento Instrução de Protesto", SituacaoBoletoEnum.BOLETO_ALTERADO),
	CONFIRMACAO_RECEBIMENTO_INSTRUCAO_SUSTACAO_DE_PROTESTO("20","Confirmação Recebimento Instrução Sustação de Protesto", SituacaoBoletoEnum.BOLETO_ALTERADO),
	ACERTO_DO_CONTROLE_DO_PARTICIPANTE("21","Acerto do Controle do Participante", SituacaoBoletoEnum.BOLETO_ALTERADO),
	TITULO_COM_PAGAMENTO_CANCELADO("22","Título Com Pagamento Cancelado", SituacaoBoletoEnum.BOLETO_REJEITADO),
	ENTRADA_DO_TITULO_EM_CARTORIO("23","Entrada do Título em Cartório", SituacaoBoletoEnum.BOLETO_ALTERADO),
	/**
	 * "24" is a separate rejected-entry code from "03". Both map to BOLETO_REJEITADO, so the
	 * specific reason survives only in the constant and its description.
	 */
	ENTRADA_REJEITADA_POR_CEP_IRREGULAR("24","Entrada rejeitada por CEP Irregular", SituacaoBoletoEnum.BOLETO_REJEITADO),
	CONFIRMACAO_RECEB_INST_DE_PROTESTO_FALIMENTAR("25","Confirmação Recebimento de Instrução de Protesto Falimentar", SituacaoBoletoEnum.BOLETO_REJEITADO),
	BAIXA_REJEITADA("27","Baixa Rejeitada", SituacaoBoletoEnum.BOLETO_REJEITADO),
	DEBITO_DE_TARIFAS_CUSTAS("28","Débito de tarifas/custas", SituacaoBoletoEnum.BOLETO_ALTERADO),
	OCORRENCIAS_DO_PAGADOR("29","Ocorrências do Pagador", SituacaoBoletoEnum.BOLETO_REJEITADO),
	ALTERACAO_DE_OUTROS_DADOS_REJEITADOS("30","Alteração de Outros Dados Rejeitados", SituacaoBoletoEnum.BOLETO_REJEITADO),
	INSTRUCAO_REJEITADA("32","Instrução Rejeitada", SituacaoBoletoEnum.BOLETO_REJEITADO),
	CONFIRMACAO_PEDIDO_ALTERACAO_OUTROS_DADOS("33","Confirmação Pedido Alteração Outros Dados", SituacaoBoletoEnum.BOLETO_ALTERADO),
	RETIRADO_DE_CARTORIO_E_MANUTENCAO_CARTEIRA("34","Retirado de Cartório e Manutenção Carteira", SituacaoBoletoEnum.BOLETO_REJEITADO),
	DESAGENDAMENTO_DO_DEBITO_AUTOMATICO("35","Desagendamento do débito automático", SituacaoBoletoEnum.BOLETO_REJEITADO),
	ESTORNO_DE_PAGAMENTO("40","Estorno de pagamento", SituacaoBoletoEnum.BOLETO_REJEITADO),
	SUSTADO_JUDICIAL("55","Sustado judicial", SituacaoBoletoEnum.BOLETO_REJEITADO),
	ACERTO_DOS_DADOS_DO_RATEIO_DE_CREDITO("68","Acerto dos dados do rateio de Crédito", SituacaoBoletoEnum.BOLETO_REJEITADO),
	CANCELAMENTO_DOS_DADOS_DO_RATEIO("69","Cancelamento dos dados do rateio", SituacaoBoletoEnum.BOLETO_REJEITADO),
	CONFIRMACAO_RECEB_PEDIDO_DE_NEGATIVACAO("73","Confirmação Recebimento de Pedido de Negativação", SituacaoBoletoEnum.BOLETO_ALTERADO),
	/**
	 * Reordering or renaming constants is harmless to findByCodigo, which matches on the code
	 * string. Changing a code or situation, however, changes how every return record carrying that
	 * code is classified.
	 */
	CONFIR_PEDIDO_DE_EXCL_DE_NEGAT("74","Confirmação de Pedido de Exclusão de Negativa", SituacaoBoletoEnum.BOLETO_ALTERADO);

	/**
	 * Assigned only in the constructor and exposed read-only through the getters, so a constant's
	 * mapping stays fixed for the life of the program.
	 */
	private String codigo;
	private String descricao;
	private SituacaoBoletoEnum situacaoBoleto;
	
	CodigoMovimentacaoRetornoBradescoCNAB400Enum(String codigo, String descricao, SituacaoBoletoEnum situacaoBoleto) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.situacaoBoleto = situacaoBoleto;
	}
	
	/**
	 * @return the codigo
	 */
	public String getCodigo() {
		return codigo;
	}

	/**
	 * @return the descricao
	 */
	public String getDescricao() {
		return descricao;
	}
	

	/**
	 * @return the situacaoBoleto
	 */
	public SituacaoBoletoEnum getSituacaoBoleto() {
		return situacaoBoleto;
	}
	
	/**
	 * Compares each constant's code with equals, so the argument must be exactly two characters as
	 * listed. For example, "02" gives ENTRADA_CONFIRMADA, while "2", "26" or "31" give null. A
	 * null argument also returns null rather than throwing, because the comparison runs on the
	 * constant's code, not on the argument.
	 */
	public static CodigoMovimentacaoRetornoEnum findByCodigo(String codigo) {
		for (CodigoMovimentacaoRetornoBradescoCNAB400Enum codigoEnum : values()) {
			if (codigoEnum.getCodigo().equals(codigo)) {
				return codigoEnum;
			}
		}
		return null;
	}	
	
}
