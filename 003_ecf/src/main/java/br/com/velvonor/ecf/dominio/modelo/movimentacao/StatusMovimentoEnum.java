/*
 * Statuses of a movement, each carrying the accented Portuguese label that getDescricao returns.
 */
package br.com.velvonor.ecf.dominio.modelo.movimentacao;

public enum StatusMovimentoEnum {

	VALIDA("Válida"),
	ENTRADA("Entrada"),
	SAIDA("Saída"),
	ESTORNO("Estorno"),
	CANCELAMENTO("Cancelamento");

	private final String descricao;

	private StatusMovimentoEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
