/*
 * Whether a flavour is savoury or sweet, with a label for display. SaborPizza stores the
 * constant's name, so labels can change but names cannot.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.pizza;

public enum TipoSaborEnum {

	SALGADO("Salgado"),
	DOCE("Doce");

	private final String descricao;

	private TipoSaborEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
