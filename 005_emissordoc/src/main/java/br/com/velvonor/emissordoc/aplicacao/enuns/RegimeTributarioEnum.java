package br.com.velvonor.emissordoc.aplicacao.enuns;

/**
 * Tax regime of the issuer (CRT).
 */
public enum RegimeTributarioEnum {

	SIMPLES_NACIONAL("1", "Simples Nacional"),
	SIMPLES_NACIONAL_EXCESSO_SUBLIMITE("2", "Simples Nacional, excesso de sublimite de receita bruta"),
	REGIME_NORMAL("3", "Regime Normal"),
	/**
	 * isSimplesNacional counts every constant except REGIME_NORMAL, so a new regime outside the
	 * Simples must be excluded there too.
	 */
	SIMPLES_NACIONAL_MEI("4", "Simples Nacional - Microempreendedor Individual");

	private String codigo;
	private String descricao;

	private RegimeTributarioEnum(String codigo, String descricao) {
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
	 * Every Simples Nacional variant counts, the MEI one included; a null regime does not.
	 */
	public static boolean isSimplesNacional(RegimeTributarioEnum regime) {
		return regime != null && !REGIME_NORMAL.equals(regime);
	}

}
