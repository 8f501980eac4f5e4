package br.com.velvonor.pagamentos.common.enums;

/**
 * Formas de lançamento para Pagamentos
 */
public enum FormaLancamentoEnum {

	/**
	 * Deve ser usado para qualquer forma de transferÃªncia de crÃ©dito dentro do
	 * mesmo banco destinatÃ¡rio
	 */
	CREDITO_EM_CONTA_CORRENTE("01"),

	/**
	 * Documento de CrÃ©dito
	 */
	DOC("03"),

	/**
	 * Cheque a DisposiÃ§Ã£o para qualquer natureza de pagamento
	 */
	OP_A_DISPOSICAO("10"),

	/**
	 * Pagamento de Contas e Tributos com CÃ³digo de Barras, Tributos sem
	 * CÃ³digo de Barras, GNRE ContÃ¡s Impostos e Contas Faturas
	 */
	PAGAMENTO_DE_CONTAS_E_TRIBUTOS_COM_CODIGO_DE_BARRAS("11"),

	/**
	 * DARF Normal
	 */
	TRIBUTO_DARF_NORMAL("16"),

	/**
	 * PrevidÃªncia Social
	 */
	TRIBUTO_GPS("17"),

	/**
	 * DARF Simples
	 */
	TRIBUTO_DARF_SIMPLES("18"),

	/**
	 * LiquidaÃ§Ã£o de Titulos do PrÃ³prio Banco
	 */
	LIQUIDACAO_DE_TITULOS_DO_PROPRIO_BANCO("30"),

	/**
	 * LiquidaÃ§Ã£o de Titulos de Outros Bancos
	 */
	PAGAMENTO_DE_TITULOS_DE_OUTROS_BANCOS("31"),

	/**
	 * TED - TransferÃªncia EletrÃ´nica DisponÃ­vel
	 */
	TED("41");

	/**
	 * Two-digit code written into the file for this form of payment; constants are identified by
	 * this string, not by their ordinal, so reordering them is harmless.
	 */
	private String codigo;

	/**
	 * Each constant carries a fixed code, so two constants must never share one.
	 */
	private FormaLancamentoEnum(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}
}
