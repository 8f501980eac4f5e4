/*
 * Maps CT-e types to integer codes and labels, looked up by the code's text.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.enuns;

public enum TipoCteEnum {

	NORMAL(0, "CT-e Normal"),
	COMPLEMENTO_VALORES(1, "CT-e de Complemento de Valores"),
	ANULACAO_VALORES(2, "CT-e de Anulação de Valores"),
	SUBSTITUTO(3, "CT-e Substituto");

	private Integer codigo;
	private String descricao;

	private TipoCteEnum(Integer codigo, String descricao) {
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
	 * Compares against the Integer's text, so "2" gives ANULACAO_VALORES but "02" matches nothing;
	 * unlike the other lookups, a miss returns null.
	 */
	public static TipoCteEnum findByCodigo(String codigo) {
		for (TipoCteEnum tipoDoc : TipoCteEnum.values()) {
			if (tipoDoc.getCodigo().toString().equals(codigo)) {
				return tipoDoc;
			}
		}
		return null;
	}

}
