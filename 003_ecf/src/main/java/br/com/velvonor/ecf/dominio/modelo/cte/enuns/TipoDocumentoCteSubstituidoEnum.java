/*
 * Names the three document kinds a substituted CT-e may refer to, each with a label.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.enuns;

public enum TipoDocumentoCteSubstituidoEnum {

	NFE("Nota Fiscal Eletrônica"),
	NF("Nota Fiscal"),
	CTE("Conhecimento de Transporte Eletrônico");

	private String descricao;

	private TipoDocumentoCteSubstituidoEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}

}
