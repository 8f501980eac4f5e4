package br.com.velvonor.remessaRetorno.common.enums;

/**
 * Identificação do aviso de débito automático em conta corrente (segmento R do CNAB 240).
 */
public enum AvisoDebitoAutomaticoEnum {

	/**
	 * These codes are the one-character values written to the file, so keep them as text.
	 */
	EMITE_AVISO_SOMENTE_REMETENTE("1"),
	NAO_EMITE_AVISO("2"),
	EMITE_AVISO_REMETENTE_E_DEVEDOR("3");

	private String codigo;

	AvisoDebitoAutomaticoEnum(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}

}
