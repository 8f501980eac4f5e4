/*
 * Opening record of a block, whose code is the block letter followed by "001".
 */
package br.com.velvonor.ecf.aplicacao.sped.compartilhado.registro;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;

public class AberturaBloco extends Registro {

	private String registro;
	private boolean movimento;

	public AberturaBloco(String registro) {
		super();
		this.registro = registro;
	}

	@Override
	public String getRegistro() {
		return this.registro + "001";
	}

	public Integer getIndicadorMovimento() {
		// An indicator of 0 means the block has records and 1 means it is empty, e.g. "|9001|0|"
		// followed by "|" and CRLF.
		if (movimento) {
			return 0;
		}
		return 1;
	}

	@Override
	public String getLinha() {
		this.append(this.getRegistro());
		this.append(this.getIndicadorMovimento().toString());
		return this.getLinhaResultado().toString();
	}

	public void setMovimento(boolean movimento) {
		this.movimento = movimento;
	}

}
