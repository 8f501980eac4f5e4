/*
 * Closing record of a block, carrying the line count that Bloco sets through setQuantLinhas.
 */
package br.com.velvonor.ecf.aplicacao.sped.compartilhado.registro;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;

public class FechamentoBloco extends Registro {

	private String registro;
	private Long quantLinhas;

	public FechamentoBloco(String registro) {
		super();
		this.registro = registro;
	}

	public FechamentoBloco(String registro, Long quantLinhas) {
		super();
		this.registro = registro;
		this.quantLinhas = quantLinhas;
	}

	@Override
	public String getRegistro() {
		// "9" becomes "9990", while "9999" plus "990" is cut back to "9999".
		return this.cortarInicioString(this.registro + "990", 4);
	}

	public Long getQuantidadeLinha() {
		return this.quantLinhas;
	}

	@Override
	public String getLinha() {
		this.append(this.getRegistro());
		// Throws if no count was set by the constructor or by setQuantLinhas.
		this.append(this.getQuantidadeLinha().toString());
		return this.getLinhaResultado().toString();
	}

	public void setQuantLinhas(Long quantLinhas) {
		// Undoes the counter's starting value of 1, so 6 becomes 5 lines.
		this.quantLinhas = quantLinhas - 1;
	}

}
