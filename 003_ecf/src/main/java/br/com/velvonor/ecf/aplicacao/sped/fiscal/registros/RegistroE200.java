/*
 * Builds an E200 line from the register code, the state abbreviation of the company's
 * municipality, and the period start and end dates formatted as day, month and year. Unlike E100,
 * the date getters here return raw Date values and getLinha does the formatting.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.util.Date;

public class RegistroE200 extends Registro {

	private final Date dataInicio;
	private final Date dataFinal;
	private final Empresa empresa;

	public RegistroE200(Date dataInicio, Date dataFinal, Empresa empresa) {
		this.dataInicio = dataInicio;
		this.dataFinal = dataFinal;
		this.empresa = empresa;
	}

	/* [REG 02] Sigla da unidade da federação a que se refere a apuração */
	public String getUF() {
		// Needs empresa with its municipality and state set; a null anywhere along this chain
		// throws here.
		return empresa.getMunicipio().getEstado().getSigla();
	}

	/* [REG 03] */
	public Date getDataInicial() {
		return dataInicio;
	}

	/* [REG 04] */
	public Date getDataFinal() {
		return dataFinal;
	}

	@Override
	public String getLinha() {
		this.append(this.getRegistro());
		this.append(this.getUF());
		this.append(this.formatarDiaMesAno(this.getDataInicial()));
		this.append(this.formatarDiaMesAno(this.getDataFinal()));
		return this.getLinhaResultado().toString();
	}

}
