/*
 * Maps the indEscala letter, S or N, to whether a product is made at relevant scale; it has no
 * lookup from code.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal;

/**
 * Whether the product is made at relevant scale (indEscala).
 */
public enum ProducaoEscalaRelevanteEnum {

	SIM("S", "Produzido em escala relevante"),
	NAO("N", "Produzido em escala não relevante");

	private String codigo;
	private String descricao;

	private ProducaoEscalaRelevanteEnum(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

}
