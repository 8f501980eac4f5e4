/*
 * Builds one text line that pairs a note's complementary information code with its additional data
 * text. The code comes from SpedHelper using the note and its id, and the text comes from the note
 * itself.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.aplicacao.sped.helper.SpedHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;

import org.apache.commons.lang3.StringUtils;

public class RegistroC110 extends Registro {

    private NotaFiscal nota;
    private Long idNota;

    public RegistroC110(NotaFiscal nota, Long idNota) {
        this.nota = nota;
        this.idNota = idNota;
    }

    /**
     * The code is derived from both the note and the separately supplied id, so the two must refer
     * to the same note.
     */
    public String getCodigoInformacaoComplementar() {
        return SpedHelper.getCodigoInformacaoComplementar(nota, idNota);
    }

    public String getDescricaoComplementar() {
        return nota.getDadosAdicionais();
    }

    @Override
    public String getLinha() {
        append(getRegistro());
        append(getCodigoInformacaoComplementar());
        // normalizeSpace trims the text and collapses each whitespace run, line breaks included,
        // to one space, so multi-line text stays on one line; a null text stays null. The value
        // 250 goes to the inherited append as a second argument.
        append(StringUtils.normalizeSpace(getDescricaoComplementar()), 250);
        return getLinhaResultado().toString();
    }
}
