/*
 * Lists the kinds of events recorded in an account's change history, each with the sentence shown
 * to users for that event.
 */
package br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico;

public enum TipoAlteracaoContaPagarReceberEnum {

	CONTA_CRIADA("Conta criada"),
	BAIXA_TOTAL("Baixa integral da conta"),
	BAIXA_PARCIAL("Baixa parcial da conta"),
	BAIXA_AGRUPADA("Baixa agrupada da conta"),
	ESTORNO("Estorno"),
	ALTERACAO("Conta alterada"),
	RECIBO_GERADO("Gerado recibo"),
	RECIBO_CANCELADO("Cancelado recibo"),
	BOLETO_GERADO("Gerado boleto"),
	BOLETO_CANCELADO("Cancelado boleto"),
	PROMISSORIA_GERADA("Gerada promissória"),
	CANCELAMENTO("Conta cancelada");
	
	/**
	 * Set only by the constructor and read through getDescricao; the enum does not override
	 * toString, so printing a constant gives its name, not this text.
	 */
	private final String descricao;
	
	private TipoAlteracaoContaPagarReceberEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}

}
