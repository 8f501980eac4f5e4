/*
 * Lists the cash-movement statuses. Each constant pairs a short code of one or two letters with a
 * display text, both read through the getters.
 */
package br.com.velvonor.ecf.dominio.modelo.caixa;

/**
 * Enum para TIPOS DE MOVIMENTAÇÃO EM CAIXA
 */
public enum StatusMovimentacaoEnum {

	/**
	 * SA, SV, TR and CA are two characters long, so any field or column that stores a code needs
	 * room for two.
	 */
	STATUSVENDA("V", "Recebimento"), STATUSCOMPRA("C", "Pagamento"), STATUSESTORNO(
			"E", "Crédito de cliente"), STATUSTRANSFERENCIA("T", "Vale"), STATUSSUPRIMENTO(
					"S", "Ticket"), STATUSSANGRIA("SA", "Outros"), STATUSSERVICO(
							"SV", "Duplicata"), STATUSTROCO("TR", "Troco"), STATUSCANCELAMENTO(
									"CA", "Cancelamento");    

	/**
	 * Set only by the constructor, with no setter in the enum.
	 */
	private String codigo;

	private String descricaoTipo;

	private StatusMovimentacaoEnum(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricaoTipo = descricao;
	}

	public String getDescricaoTipo() {
		return descricaoTipo;
	}

	public String getCodigo() {
		return codigo;
	}
}
