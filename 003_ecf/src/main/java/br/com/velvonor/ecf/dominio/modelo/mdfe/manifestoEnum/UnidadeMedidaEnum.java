/*
 * Units for gross cargo weight: kilograms coded "01" and tonnes coded "02", with labels equal to
 * the names.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum;

/**
 * Unidade do peso bruto da carga (cUnid).
 */
public enum UnidadeMedidaEnum {

	KG("01", "KG"),
	TON("02", "TON");

	private final String codigo;
	private final String descricao;

	private UnidadeMedidaEnum(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	/**
	 * Code and label are joined by a spaced dash, so KG yields "01 - KG".
	 */
	public String getCodigoDescricao() {
		return codigo + " - " + descricao;
	}
}
