/*
 * Pairs each ISS exigibility case with a string code and a label. The codes run from "1" to "7" in
 * declaration order, each one above the ordinal; for example, ISENCAO has ordinal 2 and code "3".
 */
package br.com.velvonor.emissornfse.shared.enums;

/**
 * Exigibilidade do ISS da NFS-e
 */
public enum ExigibilidadeISSEnum {

	EXIGIVEL("1", "Exigível"),
	NAO_INCIDENCIA("2", "Não incidência"),
	ISENCAO("3", "Isenção"),
	EXPORTACAO("4", "Exportação"),
	IMUNIDADE("5", "Imunidade"),
	SUSPENSA_DECISAO_JUDICIAL("6", "Exigibilidade suspensa por decisão judicial"),
	SUSPENSA_PROCESSO_ADMINISTRATIVO("7", "Exigibilidade suspensa por processo administrativo");

	private String codigo;
	private String descricao;

	private ExigibilidadeISSEnum(String codigo, String descricao) {

		this.codigo = codigo;
		this.descricao = descricao;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}
}
