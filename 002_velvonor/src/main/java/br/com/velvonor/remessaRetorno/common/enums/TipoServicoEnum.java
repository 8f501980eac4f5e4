package br.com.velvonor.remessaRetorno.common.enums;

/**
 * Tipo de serviço do header de lote do CNAB 240.
 */
public enum TipoServicoEnum {

	/**
	 * Two-digit codes; keep the leading zero of "01".
	 */
	COBRANCA("01"),
	PAGAMENTO_SALARIOS("30");

	private String codigo;

	TipoServicoEnum(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}

}
