package br.com.velvonor.remessaRetorno.common;

import br.com.velvonor.remessaRetorno.common.enums.CodigoProtestoEnum;

/**
 * Instrução de protesto de um título: o código e o prazo em dias (dois dígitos).
 */
public class Protesto {

	private CodigoProtestoEnum codigoProtesto;
	private String prazoProtesto;

	/**
	 * The prazo is kept as text, so a two-digit value such as "00" keeps its leading zero.
	 */
	public Protesto(CodigoProtestoEnum codigoProtesto, String prazoProtesto) {
		this.codigoProtesto = codigoProtesto;
		this.prazoProtesto = prazoProtesto;
	}

	public CodigoProtestoEnum getCodigoProtesto() {
		return codigoProtesto;
	}

	public String getPrazoProtesto() {
		return prazoProtesto;
	}

}
