package br.com.velvonor.ecf.dominio.modelo.cte.enuns;

/**
 * Tipo dos documentos transportados pelo CT-e (grupo infDoc): NF-e, notas fiscais em papel ou
 * outros documentos. Gravado pela posição da constante.
 */
public enum TipoDocumentosCteEnum {

	/**
	 * Stored by ordinal, so add new constants only at the end. Reordering changes the meaning of
	 * saved rows.
	 */
	NFE("NF-e"),
	NOTAS_FISCAIS("Notas fiscais"),
	OUTROS_DOCUMENTOS("Outros documentos");

	private final String descricao;

	private TipoDocumentosCteEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
