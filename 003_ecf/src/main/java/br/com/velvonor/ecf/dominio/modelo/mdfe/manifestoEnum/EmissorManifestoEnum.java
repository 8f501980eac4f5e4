/*
 * Emitter types of the manifesto, each pairing a one-digit code with a label, both fixed at
 * construction.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum;

/**
 * Tipo do emitente do MDF-e (tpEmit).
 */
public enum EmissorManifestoEnum {

	PRESTADOR_SERVICO("1", "Prestador de serviço de transporte"),
	CARGA_PROPRIA("2", "Transportador de carga própria"),
	CTE_GLOBALIZADO("3", "Prestador de serviço que emitirá CT-e globalizado");

	private final String codigo;
	private final String descricao;

	private EmissorManifestoEnum(String codigo, String descricao) {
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
	 * Code and label are joined by a spaced dash, so CARGA_PROPRIA gives "2 - Transportador de
	 * carga própria".
	 */
	public String getCodigoDescricao() {
		return codigo + " - " + descricao;
	}
}
