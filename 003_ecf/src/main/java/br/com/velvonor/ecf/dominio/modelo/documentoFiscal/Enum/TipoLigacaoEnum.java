/*
 * Supply connection types, single-, two- or three-phase, keyed by a code from 1 to 3 with a label.
 */
package br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum;

public enum TipoLigacaoEnum {

	MONOFASICO("1", "Monofásico"),
	BIFASICO("2", "Bifásico"),
	TRIFASICO("3", "Trifásico");

	private final String desc;
	private final String cod;

	private TipoLigacaoEnum(final String cod, final String desc) {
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
	 * getByCodigo("2") gives BIFASICO; any other value, including null, returns null.
	 */
	public static TipoLigacaoEnum getByCodigo(final String cod) {
		for (final TipoLigacaoEnum tp : TipoLigacaoEnum.values()) {
			if ( tp.cod.equals( cod ) ) {
				return tp;
			}
		}
		return null;
	}

	@Override
	public String toString() {
	    // Renders e.g. "3- Trifásico".
	    return new StringBuilder(this.cod).append("- ").append(this.desc).toString();
	}

}
