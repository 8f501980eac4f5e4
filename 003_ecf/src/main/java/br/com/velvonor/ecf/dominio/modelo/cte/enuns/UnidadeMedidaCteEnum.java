/*
 * Lists cargo measure units, each with a label and a two-digit code; lookup by code falls back to
 * UNIDADE.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.enuns;

public enum UnidadeMedidaCteEnum {

	M3("M³", "00"),
	KG("KG", "01"),
	TON("TON", "02"),
	UNIDADE("UNIDADE", "03"),
	LITROS("LITROS", "04"),
	MMBTU("MMBTU", "05");

	private String sigla;
	private String codigo;

	private UnidadeMedidaCteEnum(String sigla, String codigo) {
		this.sigla = sigla;
		this.codigo = codigo;
	}

	public String getSigla() {
		return sigla;
	}

	public String getCodigo() {
		return codigo;
	}
	
	/**
	 * Codes are two-digit strings, so "01" finds KG but "1" or null returns UNIDADE.
	 */
	public static UnidadeMedidaCteEnum findUnidadeMedidaByCodigo(String codigo) {
		for (UnidadeMedidaCteEnum unidade : UnidadeMedidaCteEnum.values()) {
			if (unidade.getCodigo().equals(codigo)) {
				return unidade;
			}
		}
		return UNIDADE;
	}
}
