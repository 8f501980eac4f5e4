/*
 * Emits a record line holding the company's state abbreviation and the period start and end dates,
 * in that order after the identifier. Both dates are formatted with formatarDiaMesAno. The dates
 * and the company are fixed at construction.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.util.Date;

public class RegistroE300 extends Registro {
	private final Date dataInicio;
	private final Date dataFinal;
	private final Empresa empresa;

	public RegistroE300(Date dataInicio, Date dataFinal, Empresa empresa) {
		this.dataInicio = dataInicio;
		this.dataFinal = dataFinal;
		this.empresa = empresa;
	}

	public String getUF() {
		// Walks from company to municipality to state. A null at any step throws
		// NullPointerException when getLinha runs.
		return empresa.getMunicipio().getEstado().getSigla();
	}

	public Date getDataInicial() {
		return dataInicio;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	@Override
	public String getLinha() {
		append(getRegistro());
		append(getUF());
		append(formatarDiaMesAno(getDataInicial()));
		append(formatarDiaMesAno(getDataFinal()));

		return getLinhaResultado().toString();
	}
}
