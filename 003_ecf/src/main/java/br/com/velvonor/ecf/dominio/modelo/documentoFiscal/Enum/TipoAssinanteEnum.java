/*
 * Subscriber types keyed by a one-digit code from 1 to 6, each with a label.
 */
package br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum;

public enum TipoAssinanteEnum {

	COMERCIAL_INDUSTRIAL("1", "Comercial/Industrial"),
	PODER_PUBLICO("2", "Poder público"),
	RESIDENCIAL_PESSOA_FISICA("3", "Residencial/Pessoa fisica"),
	PUBLICO("4", "Público"),
	SEMI_PUBLICO("5", "Semi-público"),
	OUTROS("6", "Outros");

	private final String cod;
	private final String desc;

	private TipoAssinanteEnum(final String cod, final String desc) {
		this.cod = cod;
		this.desc = desc;
	}

	public String getCod() {
		return this.cod;
	}

	public String getDesc() {
		return this.desc;
	}

	/**
	 * Linear scan on cod: getByCodigo("3") gives RESIDENCIAL_PESSOA_FISICA, and a code outside 1
	 * to 6, or null, returns null.
	 */
	public static TipoAssinanteEnum getByCodigo(final String codigo) {
		for (final TipoAssinanteEnum tp : TipoAssinanteEnum.values()) {
			if ( tp.cod.equals( codigo ) ) {
				return tp;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		// Shows only the label, without the code.
		return getDesc();
	}

}
