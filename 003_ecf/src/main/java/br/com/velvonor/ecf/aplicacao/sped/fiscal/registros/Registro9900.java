/*
 * Writes a line counting how many lines one record type produced, using the record code and total
 * given by the caller.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;

public class Registro9900 extends Registro {
		
	private Long totalLinhas;
	private String registro;
	
	public Registro9900(String registro, Long totalLinhas) {
		this.registro = registro;
		this.totalLinhas = totalLinhas;
	}
	
	public String getRegistroTotalizado() {
		return registro;
	}
	
	public Long getTotalRegistros() {
		return totalLinhas;
	}
	
	@Override
	public String getLinha() {
		append(getRegistro());
		append(getRegistroTotalizado());
		// The total must be non-null, because a null total throws NullPointerException on
		// toString.
		append(getTotalRegistros().toString());
		
		return getLinhaResultado().toString();
	}

}
