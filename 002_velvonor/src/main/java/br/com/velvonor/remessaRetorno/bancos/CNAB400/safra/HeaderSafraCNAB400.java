/*
 * Supplies the Safra-specific segments that HeaderCNAB400 asks for through its overridable
 * methods. These are the account and company-name block, the bank code and name, the recording
 * date with trailing blanks, and the three-digit remittance number. Each segment is a fixed-width
 * string built from the empresa, banco and numeroRemessaRetorno held by the superclass.
 * getExtraInformation adds nothing.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB400.safra;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.HeaderCNAB400;
import br.com.velvonor.remessaRetorno.common.Arquivo;
import br.com.velvonor.remessaRetorno.common.Empresa;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class HeaderSafraCNAB400 extends HeaderCNAB400 {

    public HeaderSafraCNAB400(final BancosEnum banco, final Empresa empresa, final Arquivo arquivo, String numeroRemessaRetorno) {
        super(banco, empresa, arquivo, numeroRemessaRetorno);
    }

    /**
     * Writes agency, agency check digit, account, account check digit, six blanks and the company
     * name padded to 30: 50 positions in all.
     */
    @Override
    protected String getDadosEmpresa() {
        final StringBuilder sb = new StringBuilder();

        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 4)); // 9(04)
        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getDvAgencia(), 1)); // 9(01)
        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroConta(), 8)); // 9(08)
        sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getDvConta(), 1)); // 9(01)
        sb.append(StringUtils.leftPad("", 6, ' ')); // Branco X(06)
        sb.append(FormatterHelper.espacoDireita(empresa.getNomeEmpresa(), 30)); // X(30)

        return sb.toString();
    }

    @Override
    protected String getDataGravacaoArquivoAndOutros() {
        final StringBuilder sb = new StringBuilder();
        // Data gravação do arquivo 9(06)
        sb.append(StringUtils.leftPad("", 4, ' '));
        // The date comes from the clock when the header is built, so the same data produces
        // different headers on different days.
        sb.append(FormatterHelper.parseDateToString(new Date(), "ddMMyy"));
        // Branco X(291)
        sb.append(StringUtils.leftPad("", 291, ' '));
        return sb.toString();
    }

    @Override
    protected String getNumeroSequencialArquivo() {
        final StringBuilder sb = new StringBuilder();
        // Número sequêncial de remessa/retorno. O numero informado sera usado na remessa/retorno tanto do header quanto do trailer;
        sb.append(FormatterHelper.preencherZeroEsquerda(numeroRemessaRetorno, 3));
        return sb.toString();
    }

    @Override
    protected String getExtraInformation() {
        return "";
    }

    @Override
    protected String getDadosBanco() {
        final StringBuilder sb = new StringBuilder();

        sb.append(banco.getCodigoBanco()); // 9(03)
        // The bank name is padded with spaces to 11 positions after the three-digit code.
        sb.append(FormatterHelper.espacoDireita("SAFRA", 11));

        return sb.toString();
    }
}
