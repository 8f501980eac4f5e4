/*
 * Kinds of minimum-quantity rule, each with a Portuguese label that PromocaoProduto lowercases
 * into its description.
 */
package br.com.velvonor.ecf.dominio.modelo.produto;

public enum QuantidadePromocaoEnum {

	IGUAL("Igual a"),
	APARTIR("A partir de");

	private final String descricao;

	private QuantidadePromocaoEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
