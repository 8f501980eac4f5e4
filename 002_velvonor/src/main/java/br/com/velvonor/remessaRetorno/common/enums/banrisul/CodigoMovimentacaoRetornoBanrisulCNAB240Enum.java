/*
 * Maps Banrisul CNAB 240 return movement codes to a description and a generic boleto situation.
 * The codes are two-character strings from "02" to "AC". findByCodigo scans the constants and
 * returns the match typed as the shared CodigoMovimentacaoRetornoEnum interface, from which
 * getSituacaoBoleto gives the boleto's resulting status. Each constant's fields are set once in
 * the constructor, and no method changes them.
 */
package br.com.velvonor.remessaRetorno.common.enums.banrisul;

import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRetornoEnum;
import br.com.velvonor.remessaRetorno.common.enums.SituacaoBoletoEnum;

public enum CodigoMovimentacaoRetornoBanrisulCNAB240Enum implements CodigoMovimentacaoRetornoEnum {

	/**
	 * Each constant is (code, description, situation). Every code in this list is distinct, so the
	 * order of the constants never changes which one findByCodigo returns.
	 */
	ENTRADA_CONFIRMADA("02","Entrada Confirmada", SituacaoBoletoEnum.BOLETO_REGISTRADO),
	ENTRADA_REJEITADA("03","Entrada Rejeitada", SituacaoBoletoEnum.BOLETO_REJEITADO),
	REEMBOLSO_E_TRANSF_DESCONTO_VENDOR_OU_TRANSF_DE_CARTEIRA("04","Reembolso e Transf. (Desconto-Vendor) ou Transf. de Carteira(Garantia)", SituacaoBoletoEnum.BOLETO_ALTERADO),
	REEMBOLSO_E_DEVOLUCAO_DESCONTO_E_VENDOR("05","Reembolso e Devolução Desconto e Vendor", SituacaoBoletoEnum.BOLETO_ALTERADO),
	LIQUIDACAO("06","Liquidação", SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	BAIXA("09","Baixa", SituacaoBoletoEnum.BOLETO_BAIXADO),
	TITULO_EM_CARTEIRA_EM_SER("11","Título em carteira (em ser)", SituacaoBoletoEnum.BOLETO_ALTERADO),
	CONFIRMACAO_RECEBIMENTO_INSTRUCAO_ABATIMENTO("12","Confirmação recebimento instrução abatimento", SituacaoBoletoEnum.BOLETO_ALTERADO),
	CONFIRMACAO_RECEBIMENTO_INSTRUCAO_DE_CANCELAMENTO_ABATIMENTO("13","Confirmação recebimento instrução de cancelamento abatimento", SituacaoBoletoEnum.BOLETO_ALTERADO),
	CONFIRMACAO_INSTRUCAO_ALTERACAO_DE_VENCIMENTO("14","Confirmação instrução alteração de vencimento", SituacaoBoletoEnum.BOLETO_ALTERADO),
	CONFIRMACAO_DE_PROTESTO_IMEDIATO_POR_FALENCIA("15","Confirmação de Protesto Imediato por Falência", SituacaoBoletoEnum.BOLETO_ALTERADO),
	LIQUIDACAO_APOS_BAIXA_OU_LIQUIDACAO_TITULO_NAO_REGISTRADO("17","Liquidação após baixa ou liquidação título não registrado", SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	CONFIRMACAO_RECEBIMENTO_INSTRUCAO_PROTESTO("19","Confirmação Recebimento Instrução Protesto", SituacaoBoletoEnum.BOLETO_ALTERADO),
	CONFIRMACAO_RECEBIMENTO_INSTRUCAO_DE_SUSTACAO_CANCELAMENTO_DE_PROTESTO("20","Confirmação Recebimento Instrução de Sustação/Cancelamento de Protesto", SituacaoBoletoEnum.BOLETO_ALTERADO),
	REMESSA_A_CARTORIO_APONTE_EM_CARTORIO_DO_SEGMENTO_U("23","Remessa a Cartório (aponte em cartório) do segmento U", SituacaoBoletoEnum.BOLETO_ALTERADO),
	RESERVADO("24","Reservado", SituacaoBoletoEnum.BOLETO_ALTERADO),
	PROTESTADO_E_BAIXADO_BAIXA_POR_TER_SIDO_PROTESTADO("25","Protestado e baixado (baixa por ter sido protestado)", SituacaoBoletoEnum.BOLETO_BAIXADO),
	INSTRUCAO_REJEITADA("26","Instrução Rejeitada", SituacaoBoletoEnum.BOLETO_REJEITADO),
	CONFIRMACAO_DO_PEDIDO_DE_ALTERACAO_DE_OUTROS_DADOS("27","Confirmação do pedido de alteração de outros dados", SituacaoBoletoEnum.BOLETO_ALTERADO),
	DEBITO_DE_TARIFAS_CUSTO("28","Débito de tarifas/custo", SituacaoBoletoEnum.BOLETO_ALTERADO),
	ALTERACAO_DE_DADOS_REJEITADO("30","Alteração de Dados rejeitado", SituacaoBoletoEnum.BOLETO_ALTERADO),
	/**
	 * From here on the codes are letters, so codigo must stay a String and be compared as text;
	 * parsing it as a number would fail for "AA", "AB" and "AC".
	 */
	DEVOLUCAO_LIQUIDADO_ANTERIORMENTE_CCB("AA","Devolução, Liquidado Anteriormente (CCB)", SituacaoBoletoEnum.BOLETO_ALTERADO),
	COBRANCA_A_CREDITAR_EM_TRANSITO("AB","Cobrança a Creditar (em trânsito) *", SituacaoBoletoEnum.BOLETO_ALTERADO),
	SITUACAO_DO_TITULO_CARTORIO("AC","Situação do Título – Cartório", SituacaoBoletoEnum.BOLETO_ALTERADO);

	/**
	 * Filled only by the constructor; the getters below return these values unchanged.
	 */
	private String codigo;
	private String descricao;
	private SituacaoBoletoEnum situacaoBoleto;
	
	CodigoMovimentacaoRetornoBanrisulCNAB240Enum(String codigo, String descricao, SituacaoBoletoEnum situacaoBoleto) {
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
	 * Walks values() in declaration order and returns the first constant whose code equals the
	 * argument exactly and case-sensitively. So "06" gives LIQUIDACAO, while "6", " 06" or "aa"
	 * give null. A null argument also gives null, because String.equals(null) is false. Callers
	 * must check for null before calling getSituacaoBoleto on the result.
	 */
	public static CodigoMovimentacaoRetornoEnum findByCodigo(String codigo) {
		for (CodigoMovimentacaoRetornoBanrisulCNAB240Enum codigoEnum : values()) {
			if (codigoEnum.getCodigo().equals(codigo)) {
				return codigoEnum;
			}
		}
		// Reached when no constant carries the given code, for example "07" or "31", which are
		// absent from this list.
		return null;
	}	
	
}
