/*
 * Transport unit types across the modals, coded 1 to 7 in declaration order, each with a label.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum;

/**
 * Tipo da unidade de transporte (tpUnidTransp).
 */
public enum TipoUnidadeTransporteEnum {

	RODOVIARIO_TRACAO("1", "Rodoviário tração"),
	RODOVIARIO_REBOQUE("2", "Rodoviário reboque"),
	NAVIO("3", "Navio"),
	BALSA("4", "Balsa"),
	AERONAVE("5", "Aeronave"),
	/**
	 * VAGAO is code 6, held as a string, so compare against "6" and not the number.
	 */
	VAGAO("6", "Vagão"),
	OUTROS("7", "Outros");

	private final String codigo;
	private final String descricao;

	private TipoUnidadeTransporteEnum(String codigo, String descricao) {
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
	 * RODOVIARIO_TRACAO yields "1 - Rodoviário tração".
	 */
	public String getCodigoDescricao() {
		return codigo + " - " + descricao;
	}
}
