package br.com.velvonor.ecf.dominio.modelo.cfe.enums;

/**
 * Tipo do certificado instalado no SAT (AC-SAT/SEFAZ ou ICP-Brasil), conforme o comando de associação.
 */
public enum TipoCertificadoSATEnum {

	AC_SAT("1", "AC-SAT/SEFAZ"),
	ICP_BRASIL("2", "ICP-Brasil");

	private final String codigo;
	private final String descricao;

	private TipoCertificadoSATEnum(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	/**
	 * The code is a String, for example "2" for ICP_BRASIL, so it can be sent as text without
	 * formatting.
	 */
	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}
}
