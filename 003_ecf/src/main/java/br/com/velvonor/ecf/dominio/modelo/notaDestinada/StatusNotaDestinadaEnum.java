/*
 * Three processing states of a NotaDestinada, each with a Portuguese label returned by
 * getDescricao.
 */
package br.com.velvonor.ecf.dominio.modelo.notaDestinada;

public enum StatusNotaDestinadaEnum {

	NAO_LANCADA("Não lançada"), EM_LANCAMENTO("Em lançamento"), LANCADA("Lançada");

	private String descricao;

	private StatusNotaDestinadaEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
