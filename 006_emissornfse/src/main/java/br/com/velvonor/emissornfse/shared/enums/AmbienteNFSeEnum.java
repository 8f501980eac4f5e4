package br.com.velvonor.emissornfse.shared.enums;

/**
 * Ambiente de emissão da NFS-e
 */
public enum AmbienteNFSeEnum {

	PRODUCAO("Produção"),
	HOMOLOGACAO("Homologação");

	private String descricao;

	private AmbienteNFSeEnum(String descricao) {

		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
