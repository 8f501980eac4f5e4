/*
 * Builds the E100 line for an ICMS assessment period: the register code followed by the start and
 * end dates, each formatted as day, month and year when its getter is called.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;

import java.util.Date;

public class RegistroE100 extends Registro {
	
	/**
	 * The dates are stored as given and are only formatted on read.
	 */
	private Date dataInicial;
	private Date dataFinal;

	public RegistroE100(Date dataInicial, Date dataFinal) {
		this.dataInicial = dataInicial;
		this.dataFinal = dataFinal;
	}
	
	public String getDataInicial() {
		return this.formatarDiaMesAno(dataInicial);
	}
	
	public String getDataFinal() {
		return this.formatarDiaMesAno(dataFinal);
	}
	
	@Override
	public String getLinha() {
		this.append(this.getRegistro());
		this.append(this.getDataInicial());
		this.append(this.getDataFinal());
		return this.getLinhaResultado().toString();
	}

}
