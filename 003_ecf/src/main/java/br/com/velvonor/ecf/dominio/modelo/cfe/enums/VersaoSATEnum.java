package br.com.velvonor.ecf.dominio.modelo.cfe.enums;

/**
 * Versão do leiaute do CF-e SAT; getVersao é o valor de versaoDadosEnt.
 */
public enum VersaoSATEnum {

	/**
	 * The first argument goes verbatim into versaoDadosEnt, so keep the exact "0.07" form.
	 */
	VERSAO_007("0.07", "Versão 0.07"),
	VERSAO_008("0.08", "Versão 0.08");

	private final String versao;
	private final String descricao;

	private VersaoSATEnum(String versao, String descricao) {
		this.versao = versao;
		this.descricao = descricao;
	}

	public String getVersao() {
		return versao;
	}

	public String getDescricao() {
		return descricao;
	}
}
