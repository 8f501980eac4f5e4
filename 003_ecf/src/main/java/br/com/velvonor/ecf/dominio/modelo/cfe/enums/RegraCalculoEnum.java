package br.com.velvonor.ecf.dominio.modelo.cfe.enums;

/**
 * Regra de cálculo do valor do item (indRegra do CF-e): A = arredondamento, T = truncamento.
 */
public enum RegraCalculoEnum {

	ARREDONDAMENTO("A", "Arredondamento"),
	TRUNCAMENTO("T", "Truncamento");

	private final String sigla;
	private final String descricao;

	private RegraCalculoEnum(String sigla, String descricao) {
		this.sigla = sigla;
		this.descricao = descricao;
	}

	/**
	 * For example, TRUNCAMENTO returns "T". The descricao holds only the label.
	 */
	public String getSigla() {
		return sigla;
	}

	public String getDescricao() {
		return descricao;
	}
}
