/*
 * Lists the two model codes, 01 and 04, of a referenced rural producer note, each with a display
 * name; it provides no lookup from code.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal;

/**
 * Model of a referenced rural producer note (refNFP/mod).
 */
public enum TipoNotaProdutorRuralEnum {

	AVULSA("01", "NF Avulsa"),
	PRODUTOR("04", "NF de Produtor");

	private String codigo;
	private String descricao;

	private TipoNotaProdutorRuralEnum(String codigo, String descricao) {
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
