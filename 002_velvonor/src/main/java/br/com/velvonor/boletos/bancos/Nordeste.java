/*
 * Builds the bank-specific parts of a boleto for BancoAbstract: the barcode free field, the check
 * digits for the barcode, the typed-line fields and the nosso número, and a filled BoletoRelatorio
 * for printing. getComposicaoCampoLivreCodigoBarras joins account data with montarNossoNumero and
 * the code from getTipoOperacao. The nosso número is padded to 7 digits and followed by its modulo
 * 11 digit, both in the barcode and in the hyphenated form on the report. montarBoletoRelatorio
 * only reads the Boleto, whose typed line and barcode must already be set.
 */
package br.com.velvonor.boletos.bancos;

import br.com.velvonor.boletos.BoletoRelatorio;
import br.com.velvonor.boletos.common.Boleto;
import br.com.velvonor.boletos.util.FormatterHelper;

import java.math.BigDecimal;

public class Nordeste extends BancoAbstract {

    /**
     * Maps the carteira to an operation code. Null or empty gives an empty string, "i" in either
     * case gives "51", "4" gives "21" and any other value gives "41". The same code feeds the
     * barcode free field and the report's carteira box, so a change here affects both.
     */
    protected String getTipoOperacao(String carteira) {
        if ((carteira == null) || (carteira.isEmpty())) {
            return "";
        }
        if (carteira.equalsIgnoreCase("i")) {
            return "51";
        }
        if (carteira.equals("4")) {
            return "21";
        }
        return "41";
    }

    /**
     * Concatenates agency, account, account digit, the 8-character nosso número with its digit,
     * the operation code and a fixed "000". Agency and account are appended unpadded, so the
     * length of the result follows what the Banco stores. An empty carteira also drops the two
     * code characters.
     */
    protected String getComposicaoCampoLivreCodigoBarras(Boleto boleto) {
        StringBuilder cb = new StringBuilder();

        cb.append(boleto.getBanco().getAgencia());
        cb.append(boleto.getBanco().getContaCorrente());
        cb.append(boleto.getBanco().getDigitoContaCorrente());
        cb.append(montarNossoNumero(boleto));
        cb.append(getTipoOperacao(boleto.getBanco().getCarteira()));
        cb.append("000");
        return cb.toString();
    }

    // Modulo 11 check digit, inserted at position 5 of the barcode
    public String calcularDvCodigoDeBarras(String codigoBarras) {
        // Expects at least 43 digit characters, which is the barcode without its check digit. A
        // non-digit throws NumberFormatException. From the left, the weights run 4, 3, 2, then
        // cycle 9 down to 2.
        int peso = 4;

        int soma = 0;
        for (int i = 1; i <= 43; i++) {
            soma += Integer.parseInt(codigoBarras.substring(i - 1, i)) * peso;
            peso--;
            if (peso < 2) {
                peso = 9;
            }
        }
        // 11 minus the remainder lies between 1 and 11, and 10 and 11 become 1, so the digit is
        // never 0. For example, remainder 3 gives 8, and remainder 0 gives 11 and then 1.
        soma = 11 - soma % 11;

        if (soma > 9) {
            soma = 1;
        }

        // The digit goes after the first four characters, so a 43-character input becomes 44.
        return new StringBuilder(String.valueOf(codigoBarras.substring(0, 4))).append(soma).append(codigoBarras.substring(4, codigoBarras.length())).toString();
    }

    public String calcularDvNossoNumero(String nossoNumero) {
        // Reads exactly the first 7 digits with weights 8 down to 2. The reset to 8 only fires
        // after the last digit, so it never changes the sum.
        int peso = 8;

        int soma = 0;
        for (int i = 1; i <= 7; i++) {
            soma += Integer.parseInt(nossoNumero.substring(i - 1, i)) * peso;
            peso--;
            if (peso < 2) {
                peso = 8;
            }
        }
        // Results of 10 and 11 become 0. Example: "0000001" sums 1×2 = 2, and 11 − 2 = 9, so the
        // digit is "9".
        soma = 11 - soma % 11;

        if (soma >= 10) {
            soma = 0;
        }

        return String.valueOf(soma);
    }

    // Modulo 10 check digit; products above 9 are reduced to their digit sum
    public String calcularDvCampos(String campo) {
        // The first weight is 11 minus the field length, then it drops by one and wraps from 1
        // back to 2. Example: "123" starts at 8, giving 1×8 = 8, then 2×7 = 14 less 9 is 5, then
        // 3×6 = 18 less 9 is 9. The sum is 22, 10 − 2 = 8, and the result is "1238".
        int peso = 11 - campo.length();
        int soma = 0;
        int multi = 0;
        for (int i = 1; i <= campo.length(); i++) {
            multi = Integer.parseInt(campo.substring(i - 1, i)) * peso;

            // Subtracting 9 from a product between 10 and 18 gives the sum of its two digits, so
            // 14 counts as 5.
            if (multi > 9) {
                soma -= 9;
            }
            soma += multi;

            peso--;
            if (peso < 1) {
                peso = 2;
            }
        }
        soma = 10 - soma % 10;

        // A remainder of 0 would give 10, which is written as 0 so the appended digit is one
        // character.
        if (soma == 10) {
            soma = 0;
        }

        return new StringBuilder(String.valueOf(campo)).append(soma).toString();
    }

    /**
     * Produces 8 characters with no separator: the number padded to 7 digits plus its digit. This
     * is the form placed in the barcode free field.
     */
    public String montarNossoNumero(Boleto boleto) {
        return new StringBuilder(String.valueOf(FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getNossoNumero(), 7))).append(calcularDvNossoNumero(FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getNossoNumero(), 7))).toString();
    }

    public String montarNossoNumeroFormatado(Boleto boleto) {
        return montarNossoNumeroFormatado(boleto.getBanco().getNossoNumero());
    }

    /**
     * Uses the same padded number and digit as montarNossoNumero, joined by a hyphen for display,
     * so "1" becomes "0000001-9".
     */
    public String montarNossoNumeroFormatado(String nossonumero) {
        return new StringBuilder(String.valueOf(FormatterHelper.preencherZeroEsquerda(nossonumero, 7))).append("-").append(calcularDvNossoNumero(FormatterHelper.preencherZeroEsquerda(nossonumero, 7))).toString();
    }

    /**
     * Formats Boleto data into the receipt and compensation-slip fields, with "&" in names
     * replaced by "&amp;". A null Cedente, Sacado, endereço or Banco ends it with a
     * NullPointerException.
     */
    public BoletoRelatorio montarBoletoRelatorio(Boleto boleto) {
        BoletoRelatorio relatorio = new BoletoRelatorio();

        relatorio.setReciboCodigoBanco(new StringBuilder(String.valueOf(boleto.getBanco().getCodigoBanco())).append("-X").toString());
        relatorio.setReciboLinhaDigitavel(boleto.getLinhaDigitavel());
        relatorio.setReciboCedente(new StringBuilder(String.valueOf(boleto.getCedente().getNomeBeneficiario().replaceAll("&", "&amp;"))).append(" - ").append(boleto.getCedente().getEndereco().getLogradouro()).append(" nº ").append(boleto.getCedente().getEndereco().getNumero()).append(", ").append(boleto.getCedente().getEndereco().getBairro()).append(" CEP: ").append(boleto.getCedente().getEndereco().getCep()).append(" - ").append(boleto.getCedente().getEndereco().getCidade()).append("/").append(boleto.getCedente().getEndereco().getUf()).toString());

        relatorio.setReciboAgenciaCodigoCedente(new StringBuilder(String.valueOf(boleto.getBanco().getAgencia())).append("/").append(boleto.getBanco().getContaCorrente()).append("-").append(boleto.getBanco().getDigitoContaCorrente()).toString());
        relatorio.setReciboEspecie("REAL");
        // A new Nordeste instance formats the nosso número, so an override of
        // montarNossoNumeroFormatado in a subclass does not reach the report.
        relatorio.setReciboNossoNumero(new Nordeste().montarNossoNumeroFormatado(boleto));
        relatorio.setReciboNumeroDocumento(boleto.getNumeroDocumento());
        relatorio.setReciboCpfCnpj(FormatterHelper.formatarCpfCnpj(boleto.getCedente().getDocumento()));
        relatorio.setReciboDataVencimento(FormatterHelper.parseDateToString(boleto.getDataVencimento()));
        relatorio.setReciboValorBoleto(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorBoleto())));
        relatorio.setReciboSacado(new StringBuilder(String.valueOf(boleto.getSacado().getNome().replaceAll("&", "&amp;"))).append(boleto.getSacado().isCpf() ? " - CPF: " : " - CNPJ: ").append(FormatterHelper.formatarCpfCnpj(boleto.getSacado().getDocumento())).toString());
        relatorio.setReciboParcelaAtual(String.valueOf(boleto.getParcelaAtual()));
        relatorio.setReciboParcelaTotal(String.valueOf(boleto.getParcelaTotal()));

        relatorio.setFichaCompensacaoCodigoBanco(new StringBuilder(String.valueOf(boleto.getBanco().getCodigoBanco())).append("-X").toString());
        relatorio.setFichaCompensacaoLinhaDigitavel(boleto.getLinhaDigitavel());
        relatorio.setFichaCompensacaoDataVencimento(FormatterHelper.parseDateToString(boleto.getDataVencimento()));
        relatorio.setFichaCompensacaoDataDocumento(FormatterHelper.parseDateToString(boleto.getDataDocumento()));
        relatorio.setFichaCompensacaoDataProcessamento(FormatterHelper.parseDateToString(boleto.getDataProcessamento()));
        relatorio.setFichaCompensacaoLocalPagamento(boleto.getLocal());
        relatorio.setFichaCompensacaoCedente(new StringBuilder(String.valueOf(boleto.getCedente().getNomeBeneficiario().replaceAll("&", "&amp;"))).append(" - CNPJ: ").append(FormatterHelper.formatarCpfCnpj(boleto.getCedente().getDocumento())).toString());
        relatorio.setFichaCompensacaoAgenciaCodigoCedente(new StringBuilder(String.valueOf(boleto.getBanco().getAgencia())).append("/").append(boleto.getBanco().getContaCorrente()).append("-").append(boleto.getBanco().getDigitoContaCorrente()).toString());
        relatorio.setFichaCompensacaoNumeroDocumento(boleto.getNumeroDocumento());
        relatorio.setFichaCompensacaoEspecieDocumento("DM");
        relatorio.setFichaCompensacaoAceite(boleto.isAceite() ? "S" : "N");
        relatorio.setFichaCompensacaoNossoNumero(new Nordeste().montarNossoNumeroFormatado(boleto));
        // The carteira box is set only when the Banco has no variação de carteira; otherwise this
        // method leaves it unset.
        if ((boleto.getBanco().getVariacaoCarteira() == null) || (boleto.getBanco().getVariacaoCarteira().equals(""))) {
            relatorio.setFichaCompensacaoCarteira(getTipoOperacao(boleto.getBanco().getCarteira()));
        }
        relatorio.setFichaCompensacaoEspecie("REAL");
        relatorio.setFichaCompensacaoInstrucoes1(boleto.getInstrucoes1());
        relatorio.setFichaCompensacaoInstrucoes2(boleto.getInstrucoes2());
        relatorio.setFichaCompensacaoInstrucoes3(boleto.getInstrucoes3());
        relatorio.setFichaCompensacaoInstrucoes4(boleto.getInstrucoes4());
        relatorio.setFichaCompensacaoInstrucoes5(boleto.getInstrucoes5());
        relatorio.setFichaCompensacaoInstrucoes6(boleto.getInstrucoes6());
        relatorio.setFichaCompensacaoInstrucoes7(boleto.getInstrucoes7());
        relatorio.setFichaCompensacaoInstrucoes8(boleto.getInstrucoes8());
        relatorio.setFichaCompensacaoInstrucoes9(boleto.getInstrucoes9());
        relatorio.setFichaCompensacaoValorBoleto(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorBoleto())));
        // Each optional amount is written only when it is non-null and above zero, so null, zero
        // or negative values leave the field unset.
        if ((boleto.getValorDescontos() != null) && (boleto.getValorDescontos().compareTo(BigDecimal.ZERO) > 0)) {
            relatorio.setFichaCompensacaoValorDescontos(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorDescontos())));
        }
        if ((boleto.getValorDeducoes() != null) && (boleto.getValorDeducoes().compareTo(BigDecimal.ZERO) > 0)) {
            relatorio.setFichaCompensacaoValorDeducoes(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorDeducoes())));
        }
        if ((boleto.getValorMulta() != null) && (boleto.getValorMulta().compareTo(BigDecimal.ZERO) > 0)) {
            relatorio.setFichaCompensacaoValorMulta(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorMulta())));
        }
        if ((boleto.getValorAcrescimos() != null) && (boleto.getValorAcrescimos().compareTo(BigDecimal.ZERO) > 0)) {
            relatorio.setFichaCompensacaoValorAcrescimos(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorAcrescimos())));
        }
        // The sacado block spans three lines: the name with a CPF or CNPJ label chosen by isCpf,
        // then street, number and CEP, then bairro and cidade/UF.
        relatorio.setFichaCompensacaoSacadoLinha1(new StringBuilder(String.valueOf(boleto.getSacado().getNome().replaceAll("&", "&amp;"))).append(boleto.getSacado().isCpf() ? " - CPF: " : " - CNPJ: ").append(FormatterHelper.formatarCpfCnpj(boleto.getSacado().getDocumento())).toString());
        relatorio.setFichaCompensacaoSacadoLinha2(new StringBuilder(String.valueOf(boleto.getSacado().getEndereco().getLogradouro())).append(" nº ").append(boleto.getSacado().getEndereco().getNumero()).append(" CEP: ").append(boleto.getSacado().getEndereco().getCep()).toString());
        relatorio.setFichaCompensacaoSacadoLinha3(new StringBuilder(String.valueOf(boleto.getSacado().getEndereco().getBairro())).append(" - ").append(boleto.getSacado().getEndereco().getCidade()).append("/").append(boleto.getSacado().getEndereco().getUf()).toString());
        relatorio.setFichaCompensacaoCodigoDeBarras(boleto.getCodigoDeBarras());

        return relatorio;
    }
}
