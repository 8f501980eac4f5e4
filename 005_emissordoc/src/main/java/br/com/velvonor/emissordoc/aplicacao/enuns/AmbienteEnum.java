/*
 * Maps the tpAmb code to a fiscal web service environment and back, with a description for
 * display.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns;

/**
 * Environment of the fiscal web services (tpAmb).
 */
public enum AmbienteEnum {

	PRODUCAO("1", "Produção"),
	HOMOLOGACAO("2", "Homologação");

	private String codigo;
	private String descricao;

	private AmbienteEnum(String codigo, String descricao) {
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
	 * The constant's code is compared with equals, so a null or unknown code, say "3", yields
	 * HOMOLOGACAO rather than null or an exception.
	 */
	public static AmbienteEnum findAmbienteByCodigo(String codigo) {
		for (AmbienteEnum e : values()) {
			if (e.getCodigo().equals(codigo)) {
				return e;
			}
		}
		return HOMOLOGACAO;
	}

}
