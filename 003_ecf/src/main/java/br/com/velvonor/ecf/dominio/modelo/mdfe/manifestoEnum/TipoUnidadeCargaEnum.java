/*
 * Load unit types coded 1 to 4 in declaration order, ending with OUTROS at code 4.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum;

/**
 * Tipo da unidade de carga (tpUnidCarga).
 */
public enum TipoUnidadeCargaEnum {

	CONTAINER("1", "Container"),
	ULD("2", "ULD"),
	PALLET("3", "Pallet"),
	OUTROS("4", "Outros");

	private final String codigo;
	private final String descricao;

	private TipoUnidadeCargaEnum(String codigo, String descricao) {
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
	 * Code and label are joined by a spaced dash, so PALLET yields "3 - Pallet".
	 */
	public String getCodigoDescricao() {
		return codigo + " - " + descricao;
	}
}
