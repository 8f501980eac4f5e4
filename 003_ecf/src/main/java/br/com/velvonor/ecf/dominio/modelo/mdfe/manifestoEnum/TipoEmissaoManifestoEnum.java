/*
 * Manifesto issue modes, normal or contingency, coded "1" and "2" with a label each.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum;

/**
 * Forma de emissão do MDF-e (tpEmis).
 */
public enum TipoEmissaoManifestoEnum {

	NORMAL("1", "Normal"),
	CONTINGENCIA("2", "Contingência");

	private final String codigo;
	private final String descricao;

	private TipoEmissaoManifestoEnum(String codigo, String descricao) {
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
	 * CONTINGENCIA yields "2 - Contingência"; the separator is a dash with a space on each side.
	 */
	public String getCodigoDescricao() {
		return codigo + " - " + descricao;
	}
}
