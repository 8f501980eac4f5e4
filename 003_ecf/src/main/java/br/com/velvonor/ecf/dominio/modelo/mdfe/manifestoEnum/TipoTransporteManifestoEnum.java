/*
 * Transporter types coded 1 to 3, where each label simply repeats the constant name.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum;

/**
 * Tipo do transportador (tpTransp).
 */
public enum TipoTransporteManifestoEnum {

	ETC("1", "ETC"),
	TAC("2", "TAC"),
	CTC("3", "CTC");

	private final String codigo;
	private final String descricao;

	private TipoTransporteManifestoEnum(String codigo, String descricao) {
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
	 * The output is the code, a spaced dash and the label, so TAC yields "2 - TAC".
	 */
	public String getCodigoDescricao() {
		return codigo + " - " + descricao;
	}
}
