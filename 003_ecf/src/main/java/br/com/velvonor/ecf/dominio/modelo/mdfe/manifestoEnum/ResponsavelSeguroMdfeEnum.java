/*
 * Two parties that can be responsible for cargo insurance, coded "1" and "2", each with a label.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum;

/**
 * Responsável pelo seguro da carga (respSeg).
 */
public enum ResponsavelSeguroMdfeEnum {

	EMITENTE_MDFE("1", "Emitente do MDF-e"),
	CONTRATANTE("2", "Contratante do serviço de transporte");

	private final String codigo;
	private final String descricao;

	private ResponsavelSeguroMdfeEnum(String codigo, String descricao) {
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
	 * Code and label are joined by a spaced dash, so EMITENTE_MDFE yields "1 - Emitente do MDF-e".
	 */
	public String getCodigoDescricao() {
		return codigo + " - " + descricao;
	}
}
