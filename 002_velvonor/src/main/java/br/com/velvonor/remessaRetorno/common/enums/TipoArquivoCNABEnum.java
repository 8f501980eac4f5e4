package br.com.velvonor.remessaRetorno.common.enums;

/**
 * Layout FEBRABAN do arquivo de remessa e retorno: 240 ou 400 posições por linha.
 */
public enum TipoArquivoCNABEnum {

	/**
	 * Every line of a file in this layout has exactly this many characters, 240 or 400.
	 */
	CNAB_240("240", "CNAB 240"),
	CNAB_400("400", "CNAB 400");

	private String codigo;
	private String descricao;

	TipoArquivoCNABEnum(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

}
