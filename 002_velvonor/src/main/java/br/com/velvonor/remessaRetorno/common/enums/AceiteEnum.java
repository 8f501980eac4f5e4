/*
 * Pairs the acceptance flag with its one-letter file code, "A" or "N", and the matching boolean.
 */
package br.com.velvonor.remessaRetorno.common.enums;

public enum AceiteEnum{
	ACEITE("A", true),
	NAO_ACEITE("N", false);
	
	private String codigo;
	private boolean aceite;
	
	private AceiteEnum(String codigo, boolean aceite){
		this.codigo = codigo;
		this.aceite = aceite;
	}

	public String getCodigo() {
		return codigo;
	}

	public boolean isAceite() {
		return aceite;
	}
	
}
