package br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum;

/**
 * Ambiente do MDF-e (tpAmb).
 */
public enum AmbienteManifestoEnum {

	PRODUCAO("1", "Produção"),
	HOMOLOGACAO("2", "Homologação");

	private final String codigo;
	private final String descricao;

	private AmbienteManifestoEnum(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getCodigoDescricao() {
		return codigo + " - " + descricao;
	}

	/**
	 * O ambiente do código; null quando o código não é de nenhum.
	 */
	public static AmbienteManifestoEnum findAmbienteByCodigo(String codigo) {
		// Exact string match: "1" finds PRODUCAO, but "01" and " 1" find nothing. A null codigo
		// returns null instead of throwing.
		for (AmbienteManifestoEnum ambiente : values()) {
			if (ambiente.getCodigo().equals(codigo)) {
				return ambiente;
			}
		}
		return null;
	}
}
