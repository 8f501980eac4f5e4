/*
 * Cargo types of the predominant product: eleven constants with two-digit codes 01 to 11 in
 * declaration order.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum;

/**
 * Tipo de carga do produto predominante (tpCarga).
 */
public enum TipoCargaManifestoEnum {

	/**
	 * Codes keep their leading zero, so compare them as strings; "05" is not "5".
	 */
	GRANEL_SOLIDO("01", "Granel sólido"),
	GRANEL_LIQUIDO("02", "Granel líquido"),
	FRIGORIFICADA("03", "Frigorificada"),
	CONTEINERIZADA("04", "Conteinerizada"),
	CARGA_GERAL("05", "Carga geral"),
	NEOGRANEL("06", "Neogranel"),
	PERIGOSA_GRANEL_SOLIDO("07", "Perigosa (granel sólido)"),
	PERIGOSA_GRANEL_LIQUIDO("08", "Perigosa (granel líquido)"),
	PERIGOSA_FRIGORIFICADA("09", "Perigosa (carga frigorificada)"),
	PERIGOSA_CONTEINERIZADA("10", "Perigosa (conteinerizada)"),
	PERIGOSA_CARGA_GERAL("11", "Perigosa (carga geral)");

	private final String codigo;
	private final String descricao;

	private TipoCargaManifestoEnum(String codigo, String descricao) {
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
	 * Code and label joined by a spaced dash, so PERIGOSA_CARGA_GERAL yields "11 - Perigosa (carga
	 * geral)".
	 */
	public String getCodigoDescricao() {
		return codigo + " - " + descricao;
	}
}
