/*
 * Supplies the Bradesco-specific pieces of a CNAB400 remittance header by overriding
 * HeaderCNAB400's hooks. These are the company convention and name, the generation date with the
 * "MX" marker, the blank filler, and the bank code with the bank name.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB400.bradesco;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.HeaderCNAB400;
import br.com.velvonor.remessaRetorno.common.Arquivo;
import br.com.velvonor.remessaRetorno.common.Empresa;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class HeaderBradescoCNAB400 extends HeaderCNAB400 {

    public HeaderBradescoCNAB400(BancosEnum banco, Empresa empresa, Arquivo arquivo, String numeroRemessaRetorno) {
        super(banco, empresa, arquivo, numeroRemessaRetorno);
    }

    @Override
    protected String getDadosEmpresa() {
        StringBuilder sb = new StringBuilder();
        // The convention is zero-padded to 20 and the company name space-padded to 30, a
        // 50-character block.
        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getConvenioBanco(), 20));
        sb.append(FormatterHelper.espacoDireita(empresa.getNomeEmpresa(), 30));
        return sb.toString();
    }

    @Override
    protected String getDataGravacaoArquivoAndOutros() {
        StringBuilder sb = new StringBuilder();
        // The date comes from the system clock when the header is built, so identical input
        // produces a different header on another day.
        sb.append(FormatterHelper.parseDateToString(new Date(), "ddMMyy"));
        sb.append(StringUtils.leftPad("", 8, ' '));
        sb.append("MX");
        return sb.toString();
    }

    @Override
    protected String getExtraInformation() {
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.leftPad("", 277, ' '));
        return sb.toString();
    }

    @Override
    protected String getDadosBanco() {
        StringBuilder sb = new StringBuilder();
        sb.append(banco.getCodigoBanco());
        sb.append(FormatterHelper.espacoDireita("BRADESCO", 15));
        return sb.toString();
    }
}
