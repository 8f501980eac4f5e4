/*
 * Writes a short line holding the company's state abbreviation and state registration, read from
 * the Empresa when getLinha runs.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

public class Registro0015 extends Registro {

	private Empresa empresa;
	
	public Registro0015(Empresa empresa) {
		this.empresa = empresa;
	}
	
	public String getUf() {
		// Follows municipio, then estado, then sigla, so a company missing either object throws
		// NullPointerException.
		return empresa.getMunicipio().getEstado().getSigla();
	}
	
	public String getInscricaoEstadual() {	
		return empresa.getInscricaoEstadual();
	}
	
	@Override
	public String getLinha() {
		append(getRegistro());
		append(getUf());
		append(getInscricaoEstadual());
						
		return getLinhaResultado().toString();
	}

}
