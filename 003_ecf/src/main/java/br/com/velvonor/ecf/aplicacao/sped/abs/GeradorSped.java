/*
 * Contract for a generator that builds a block and then closes its file.
 */
package br.com.velvonor.ecf.aplicacao.sped.abs;

import java.io.IOException;

public interface GeradorSped {
	
	public abstract void gerarBloco() throws IOException;
	
	public abstract void fecharArquivo() throws IOException;
	
}
