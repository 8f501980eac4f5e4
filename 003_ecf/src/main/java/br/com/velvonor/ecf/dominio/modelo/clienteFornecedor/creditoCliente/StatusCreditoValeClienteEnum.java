/*
 * Lists the states of a credit movement, each with a display label from getDescricao; entities
 * store the constant name, not the label.
 */
package br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente;

public enum StatusCreditoValeClienteEnum {
	VALIDO("Válido"), CANCELADO("Cancelado"), CONCLUIDO("Concluído");

	private String descricao;

	private StatusCreditoValeClienteEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}

}
