/*
 * Axle-count categories for a road vehicle combination, each carrying a two-digit code and a
 * label.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum;

/**
 * Categoria de combinação veicular do vale-pedágio (categCombVeic).
 */
public enum CategoriaCombinacaoVeicularEnum {

	/**
	 * Codes skip values (02, 04, 06, 07, 08, 10...), so neither the ordinal nor the axle count
	 * yields them; read getCodigo instead.
	 */
	DOIS_EIXOS("02", "Veículo comercial 2 eixos"),
	TRES_EIXOS("04", "Veículo comercial 3 eixos"),
	QUATRO_EIXOS("06", "Veículo comercial 4 eixos"),
	CINCO_EIXOS("07", "Veículo comercial 5 eixos"),
	SEIS_EIXOS("08", "Veículo comercial 6 eixos"),
	SETE_EIXOS("10", "Veículo comercial 7 eixos"),
	OITO_EIXOS("11", "Veículo comercial 8 eixos"),
	NOVE_EIXOS("12", "Veículo comercial 9 eixos"),
	DEZ_EIXOS("13", "Veículo comercial 10 eixos"),
	ACIMA_DEZ_EIXOS("14", "Veículo comercial acima de 10 eixos");

	private final String codigo;
	private final String descricao;

	private CategoriaCombinacaoVeicularEnum(String codigo, String descricao) {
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
	 * Joins code and label with a spaced dash, e.g. "02 - Veículo comercial 2 eixos".
	 */
	public String getCodigoDescricao() {
		return codigo + " - " + descricao;
	}
}
