/*
 * Builds the Bradesco CNAB400 trailer body: the record count string, space-padded on the right to
 * 393 characters.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB400.bradesco;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.TrailerLoteCNAB400;

public class TrailerBradescoCNAB400 extends TrailerLoteCNAB400 {

    public TrailerBradescoCNAB400(BancosEnum banco, String numeroLoteServico, String quantidadeRegistros) {
        super(banco, null, numeroLoteServico, quantidadeRegistros);
    }

    @Override
    protected String getDados() {
        StringBuilder sb = new StringBuilder();
        // quantidadeRegistros is written as given, left-aligned and filled with spaces rather than
        // zeros.
        sb.append(FormatterHelper.espacoDireita(quantidadeRegistros, 393));
        return sb.toString();
    }
}
