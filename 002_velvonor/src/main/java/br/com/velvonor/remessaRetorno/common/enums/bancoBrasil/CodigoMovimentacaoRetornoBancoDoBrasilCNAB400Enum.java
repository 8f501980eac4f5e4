/*
 * Translates a movement code from a CNAB 400 return of this bank into a constant that also carries
 * a readable description and the boleto situation the movement implies. The enum implements
 * CodigoMovimentacaoRetornoEnum, and findByCodigo returns that interface type. Code that updates a
 * boleto from a return can therefore ask for getSituacaoBoleto without knowing which bank's enum
 * it holds. Lookup is a linear scan over the constants in declaration order.
 */
package br.com.velvonor.remessaRetorno.common.enums.bancoBrasil;

import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRetornoEnum;
import br.com.velvonor.remessaRetorno.common.enums.SituacaoBoletoEnum;

public enum CodigoMovimentacaoRetornoBancoDoBrasilCNAB400Enum implements CodigoMovimentacaoRetornoEnum{

	/**
	 * Each constant pairs a unique two-digit code with its text and situation. Many codes collapse
	 * onto one situation: "05", "06", "07", "08" and "15" all give BOLETO_LIQUIDADO, while most
	 * instruction confirmations give BOLETO_ALTERADO.
	 */
	CONFIRMACAO_DE_ENTRADA_DE_BOLETO("02", "Confirmação de Entrada de Boleto", SituacaoBoletoEnum.BOLETO_REGISTRADO),
	/**
	 * Code "03" is the only entry mapped to BOLETO_REJEITADO. The reason for the refusal lies at
	 * the positions named in the description and is not carried by this constant.
	 */
	COMANDO_RECUSADO_MOTIVO_INDICADO_NA_POSICAO_087_088("03", "Comando recusado (Motivo indicado na posição 087/088)",SituacaoBoletoEnum.BOLETO_REJEITADO),
	LIQUIDADO_SEM_REGISTRO_CARTEIRA_17_TIPO_4("05", "Liquidado sem registro (carteira 17-tipo4)",SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	LIQUIDACAO_NORMAL("06", "Liquidação Normal",SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	LIQUIDACAO_POR_CONTA_PARCIAL("07", "Liquidação por Conta/Parcial",SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	LIQUIDACAO_POR_SALDO("08", "Liquidação por Saldo",SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	/**
	 * Both "09" and "10" yield BOLETO_BAIXADO, so the situation alone cannot tell one of these
	 * write-offs from the other; the code or the constant must be kept for that.
	 */
	BAIXA_DE_TITULO("09", "Baixa de Titulo",SituacaoBoletoEnum.BOLETO_BAIXADO),
	BAIXA_SOLICITADA("10", "Baixa Solicitada",SituacaoBoletoEnum.BOLETO_BAIXADO),
	BOLETOS_EM_SER("11", "Boletos em Ser (constara somente do arquivo de existência de cobrança, fornecido mediante solicitação do cliente)", SituacaoBoletoEnum.BOLETO_ALTERADO),
	ABATIMENTO_CONCEDIDO("12", "Abatimento Concedido", SituacaoBoletoEnum.BOLETO_ALTERADO),
	ABATIMENTO_CANCELADO("13", "Abatimento Cancelado", SituacaoBoletoEnum.BOLETO_ALTERADO),
	ALTERACAO_DE_VENCIMENTO_DO_BOLETO("14", "Alteração de Vencimento do boleto", SituacaoBoletoEnum.BOLETO_ALTERADO),
	LIQUIDACAO_EM_CARTORIO("15", "Liquidação em Cartório", SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	CONFIRMACAO_DE_ALTERACAO_DE_JUROS_DE_MORA("16", "Confirmação de alteração de juros de mora", SituacaoBoletoEnum.BOLETO_ALTERADO),
	CONFIRMACAO_DE_RECEBIMENTO_DE_INSTRUCOES_PARA_PROTESTO("19", "Confirmação de recebimento de instruções para protesto", SituacaoBoletoEnum.BOLETO_ALTERADO),
	DEBITO_EM_CONTA("20", "Débito em Conta", SituacaoBoletoEnum.BOLETO_ALTERADO),
	ALTERACAO_DO_NOME_DO_SACADO("21", "Alteração do Nome do Sacado", SituacaoBoletoEnum.BOLETO_ALTERADO),
	ALTERACAO_DO_ENDERECO_DO_SACADO("22", "Alteração do Endereço do Sacado", SituacaoBoletoEnum.BOLETO_ALTERADO),
	INDICACAO_DE_ENCAMINHAMENTO_A_CARTORIO("23", "Indicação de encaminhamento a cartório", SituacaoBoletoEnum.BOLETO_ALTERADO),	
	SUSTAR_PROTESTO("24", "Sustar Protesto", SituacaoBoletoEnum.BOLETO_ALTERADO),
	DISPENSAR_JUROS_DE_MORA("25", "Dispensar Juros de mora", SituacaoBoletoEnum.BOLETO_ALTERADO),
	ALTERACAO_DO_NUMERO_DO_BOLETO_DADO_PELO_CEDENTE_SEU_NUMERO("26", "Alteração do número do boleto dado pelo Cedente (Seu número) – 10 e 15 posições", SituacaoBoletoEnum.BOLETO_ALTERADO),
	MANUTENCAO_DE_TITULO_VENCIDO("28", "Manutenção de titulo vencido", SituacaoBoletoEnum.BOLETO_ALTERADO),
	CONCEDER_DESCONTO("31", "Conceder desconto", SituacaoBoletoEnum.BOLETO_ALTERADO),
	NAO_CONCEDER_DESCONTO("32", "Não conceder desconto", SituacaoBoletoEnum.BOLETO_ALTERADO),
	RETIFICAR_DESCONTO("33", "Retificar desconto", SituacaoBoletoEnum.BOLETO_ALTERADO),
	ALTERAR_DATA_PARA_DESCONTO("34", "Alterar data para desconto", SituacaoBoletoEnum.BOLETO_ALTERADO),
	COBRAR_MULTA("35", "Cobrar Multa", SituacaoBoletoEnum.BOLETO_ALTERADO),
	DISPENSAR_MULTA("36", "Dispensar Multa", SituacaoBoletoEnum.BOLETO_ALTERADO),
	DISPENSAR_INDEXADOR("37", "Dispensar Indexador", SituacaoBoletoEnum.BOLETO_ALTERADO),
	DISPENSAR_PRAZO_LIMITE_PARA_RECEBIMENTO("38", "Dispensar prazo limite para recebimento", SituacaoBoletoEnum.BOLETO_ALTERADO),
	ALTERAR_PRAZO_LIMITE_PARA_RECEBIMENTO("39", "Alterar prazo limite para recebimento", SituacaoBoletoEnum.BOLETO_ALTERADO),
	ALTERACAO_DO_NUMERO_DO_CONTROLE_DO_PARTICIPANTE("41", "Alteração do número do controle do participante (25 posições)", SituacaoBoletoEnum.BOLETO_ALTERADO),
	ALTERACAO_DO_NUMERO_DO_DOCUMENTO_DO_SACADO_CNPJ_CPF("42", "Alteração do número do documento do sacado (CNPJ/CPF)", SituacaoBoletoEnum.BOLETO_ALTERADO),
	BOLETO_PAGO_COM_CHEQUE_DEVOLVIDO("44", "Boleto pago com cheque devolvido", SituacaoBoletoEnum.BOLETO_ALTERADO),
	BOLETO_PAGO_COM_CHEQUE_AGUARDANDO_COMPENSACAO("46", "Boleto pago com cheque, aguardando compensação", SituacaoBoletoEnum.BOLETO_ALTERADO),
	ALTERACAO_DE_TIPO_DE_COBRANCA_ESPECIFICO_PARA_BOLETOS_DAS_CARTEIRAS_11_E_17("72", "Alteração de tipo de cobrança (específico para boletos das carteiras 11 e 17)", SituacaoBoletoEnum.BOLETO_ALTERADO),
	CONFIRMACAO_DE_INSTRUCAO_DE_PARAMETRO_DE_PAGAMENTO_PARCIAL("73", "Confirmação de Instrução de Parâmetro de Pagamento Parcial", SituacaoBoletoEnum.BOLETO_ALTERADO);
	
	
	
	/**
	 * All three fields are set only by the constructor, and the overriding getters below expose
	 * them through the interface.
	 */
	private String codigo;
	private String descricao;
	private SituacaoBoletoEnum situacaoBoleto;

	private CodigoMovimentacaoRetornoBancoDoBrasilCNAB400Enum(String codigo, String descricao, SituacaoBoletoEnum situacaoBoleto){
		this.codigo = codigo;
		this.descricao = descricao;
		this.situacaoBoleto = situacaoBoleto;
	}
	
	@Override
	public String getCodigo() {
		return this.codigo;
	}
	
	@Override
	public String getDescricao() {
		return this.descricao;
	}
	
	@Override
	public SituacaoBoletoEnum getSituacaoBoleto() {
		return this.situacaoBoleto;
	}
	
	
	public static CodigoMovimentacaoRetornoEnum findByCodigo(String codigo){
		
		for (CodigoMovimentacaoRetornoBancoDoBrasilCNAB400Enum codigoEnum : values()) {
			
			// Matching is exact string equality, so the caller must pass the code with its leading
			// zero: "6" finds nothing, while "06" gives LIQUIDACAO_NORMAL. Because the codes are
			// unique, at most one constant can match. A null argument makes every equals check
			// false rather than throwing.
			if(codigoEnum.getCodigo().equals(codigo)){
				
				return codigoEnum;
			}
		}
		
		// Codes that are absent from the table, such as "04" or "17", also return null, so callers
		// must handle an unrecognised movement.
		return null;
	}
	
}
