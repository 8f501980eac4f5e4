/*
 * Block 1 builder whose adicionarRegistro appends a single 1010 record.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.blocos;

import br.com.velvonor.ecf.aplicacao.sped.abs.Bloco;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.Registro1010;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.FormaPagamentoNFC;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.FormaPagamentoNF;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;

public class Bloco1 extends Bloco {

	private List<FormaPagamentoNF> formaNF = Lists.newArrayList();
	private List<FormaPagamentoNFC> formaNFC = Lists.newArrayList();

	/**
	 * Replaces the empty default lists with the caller's lists, which are stored as given.
	 */
	public Bloco1(List<FormaPagamentoNF> formaNF,
			List<FormaPagamentoNFC> formaNFC) {
		this.formaNF = formaNF;
		this.formaNFC = formaNFC;
	}

	@Override
	public void adicionarRegistro() throws IOException {
		// Registro1010 takes no arguments, so its content does not depend on either payment list.
		addRegistro(new Registro1010());
	}

}
