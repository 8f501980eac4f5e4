package br.com.velvonor.remessaRetorno.common.enums;

/**
 * Tipo de documento do título (segmento P do CNAB 240).
 */
public enum TipoDocumentoEnum {

	/**
	 * Single-character codes, written as text into the segment P field.
	 */
	TRADICIONAL("1", "Tradicional"),
	ESCRITURAL("2", "Escritural");

	private String codigo;
	private String descricao;

	TipoDocumentoEnum(String codigo, String descricao) {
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
