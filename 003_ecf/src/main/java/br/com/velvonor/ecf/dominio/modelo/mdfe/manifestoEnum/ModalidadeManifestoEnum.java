/*
 * The four transport modals of a manifesto, coded 1 to 4 with a label each; the codes follow
 * declaration order.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum;

/**
 * Modal do MDF-e (modal).
 */
public enum ModalidadeManifestoEnum {

	RODOVIARIO("1", "Rodoviário"),
	AEREO("2", "Aéreo"),
	AQUAVIARIO("3", "Aquaviário"),
	FERROVIARIO("4", "Ferroviário");

	private final String codigo;
	private final String descricao;

	private ModalidadeManifestoEnum(String codigo, String descricao) {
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
	 * Code, spaced dash, then label, so AEREO gives "2 - Aéreo".
	 */
	public String getCodigoDescricao() {
		return codigo + " - " + descricao;
	}
}
