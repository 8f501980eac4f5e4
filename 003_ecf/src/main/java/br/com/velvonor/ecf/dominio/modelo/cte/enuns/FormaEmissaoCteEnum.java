/*
 * Maps CT-e emission forms to their numeric codes and labels; lookup by code falls back to NORMAL.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.enuns;

public enum FormaEmissaoCteEnum {
	NORMAL(1, "Normal"),
	CONTINGENCIA_FSDA(5, "Contingência FSDA"),
	AUTORIZADA_SVC_SP(7, "Autorização pela SVC-RS"),
	AUTORIZADA_SVC_RS(8, "Autorização pela SVC-SP");
	
	private Integer codigo;
	private String descricao;

	private FormaEmissaoCteEnum(Integer codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public Integer getCodigo() {
		return codigo;
	}
	
	public String getDescricao() {
		return descricao;
	}

	/**
	 * Integer.equals compares values, so 5 finds CONTINGENCIA_FSDA; null or an unlisted number
	 * returns NORMAL.
	 */
	public static FormaEmissaoCteEnum findFormaEmissaoByCodigo(Integer codigo) {
		for (FormaEmissaoCteEnum forma : FormaEmissaoCteEnum.values()) {
			if (forma.getCodigo().equals(codigo)) {
				return forma;
			}
		}
		return NORMAL;
	}
}
