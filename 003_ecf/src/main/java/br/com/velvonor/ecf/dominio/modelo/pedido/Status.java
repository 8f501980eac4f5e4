/*
 * Lists the states an order can be in. Each constant carries the Portuguese label that
 * getDescricao returns for display.
 */
package br.com.velvonor.ecf.dominio.modelo.pedido;

public enum Status {

	ABERTO("Aberto"),
	EM_ANDAMENTO("Em andamento"),
	PARCIAL_CONCLUIDO("Parcialmente concluído"),
	CONCLUIDO("Concluído"),
	FECHADO("Fechado"),
	NOTA_GERADA("Nota gerada"),
	CANCELADO("Cancelado");

	private final String descricao;

	private Status(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
