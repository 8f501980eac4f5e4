/*
 * Produces the closing block: one 9900 line per counted record code, then its own 9900, 9990 and
 * 9999 totals.
 */
package br.com.velvonor.ecf.aplicacao.sped.compartilhado.bloco;

import br.com.velvonor.ecf.aplicacao.sped.abs.Bloco;
import br.com.velvonor.ecf.aplicacao.sped.compartilhado.registro.FechamentoBloco;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.Registro9900;

import java.io.IOException;

public class Bloco9 extends Bloco {

	@Override
	public void adicionarRegistro() throws IOException {

		for (String registro : registros.keySet()) {
			this.addRegistro(new Registro9900(registro, registros.get(registro)));
		}

		// Counts each code in the map plus the three 9900 lines below. The 9990 and 9999 records
		// are not yet in the map.
		this.addRegistro(new Registro9900("9900", new Long(registros.size() + 3)));
		this.addRegistro(new Registro9900("9990", Long.valueOf(1)));
		this.addRegistro(new Registro9900("9999", Long.valueOf(1)));
		// The value is lines counted so far plus two, covering the 9990 line inserted before this
		// record and this record itself.
		this.addRegistro(new FechamentoBloco("9999", this.getContLinhaGeral()));

	}

}
