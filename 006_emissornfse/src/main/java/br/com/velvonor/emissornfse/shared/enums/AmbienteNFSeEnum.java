/*
 * Pairs each emission environment with a string code and a label. HOMOLOGACAO has ordinal 1 but
 * code "2", so the code comes only from getCodigo.
 */
package br.com.velvonor.emissornfse.shared.enums;

/**
 * Ambiente de emissão da NFS-e
 */
public enum AmbienteNFSeEnum {

	PRODUCAO("1", "Produção"),
	HOMOLOGACAO("2", "Homologação");

	private String codigo;
	private String descricao;

	private AmbienteNFSeEnum(String codigo, String descricao) {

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
