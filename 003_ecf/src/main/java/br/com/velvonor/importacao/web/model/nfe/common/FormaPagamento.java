package br.com.velvonor.importacao.web.model.nfe.common;

/**
 * Indicador da forma de pagamento da NF-e (indPag): 0 à vista, 1 a prazo, 2 outros.
 */
public enum FormaPagamento {

	/**
	 * Codes match indPag values 0, 1 and 2.
	 */
	A_VISTA(0), A_PRAZO(1), OUTROS(2);

	private final int codigo;

	private FormaPagamento(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigo() {
		return codigo;
	}

	/** Pelo indPag; sem ele (leiaute 4.00 o leva em detPag), null. */
	public static FormaPagamento getFormaPagamento(String indPag) {
		for (FormaPagamento forma : values()) {
			// Compared as text: "0" matches, "00" and null do not.
			if (String.valueOf(forma.codigo).equals(indPag)) {
				return forma;
			}
		}
		return null;
	}
}
