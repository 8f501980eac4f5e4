package br.com.velvonor.remessaRetorno.common.enums;

/**
 * Tipo de operação do header de lote do CNAB 240.
 */
public enum TipoOperacaoEnum {

	/**
	 * The remessa uses "R" and the retorno uses "T" in the lot header.
	 */
	ARQUIVO_REMESSA("R"),
	ARQUIVO_RETORNO("T");

	private String codigo;

	TipoOperacaoEnum(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}

}
