package br.com.velvonor.ecf.dominio.modelo.cte;

/**
 * Tipo de documento fiscal vinculado a um município de descarregamento do MDF-e: CT-e (infCTe),
 * NF-e (infNFe) ou MDF-e (infMDFeTransp).
 */
public enum TipoDocumentoEnum {

	/**
	 * modelo is the model code sent with each type, e.g. "57" for CT-e.
	 */
	CTE("57", "CT-e"),
	NFE("55", "NF-e"),
	MDFE("58", "MDF-e");

	private final String modelo;
	private final String descricao;

	private TipoDocumentoEnum(String modelo, String descricao) {
		this.modelo = modelo;
		this.descricao = descricao;
	}

	public String getModelo() {
		return modelo;
	}

	public String getDescricao() {
		return descricao;
	}

	/**
	 * Os tipos oferecidos na inclusão de documentos do manifesto.
	 */
	public static TipoDocumentoEnum[] getTipoDocumentosManifesto() {
		// A new array is built on every call, so callers may change it without affecting others.
		return new TipoDocumentoEnum[] { CTE, NFE, MDFE };
	}
}
