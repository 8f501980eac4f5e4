/*
 * Kinds of additional field, each carrying the label returned by getDescricao.
 */
package br.com.velvonor.ecf.dominio.modelo.campoAdicional;

public enum TipoCampo {

	TEXTO("Texto"),
	NUMERICO("Numérico"),
	DESCRICAO("Descrição");

	private final String descricao;

	private TipoCampo(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
