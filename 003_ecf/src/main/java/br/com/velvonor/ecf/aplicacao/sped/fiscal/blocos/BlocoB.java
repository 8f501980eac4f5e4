/*
 * Block B builder with a no-argument constructor; its adicionarRegistro appends no records.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.blocos;

import br.com.velvonor.ecf.aplicacao.sped.abs.Bloco;

import java.io.IOException;

public class BlocoB extends Bloco{

	public BlocoB() {
		
	}
	
	@Override
	public void adicionarRegistro() throws IOException {
		//---------------------------------
		// TODO Nao implementado
		// Registros
		//---------------------------------
		
	}

}
