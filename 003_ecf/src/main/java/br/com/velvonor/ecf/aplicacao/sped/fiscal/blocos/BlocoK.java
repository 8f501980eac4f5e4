/*
 * Declares fiscal block K, whose adicionarRegistro adds no records to the output.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.blocos;

import br.com.velvonor.ecf.aplicacao.sped.abs.Bloco;

import java.io.IOException;

public class BlocoK extends Bloco {

    @Override
    public void adicionarRegistro() throws IOException {
    }
}
