/*
 * Supplies the bank-specific rules BancoAbstract relies on: the barcode free field, the check
 * digits for the barcode, typed line and nosso número, and a filled BoletoRelatorio. The nosso
 * número digit from calcularDvNossoNumero appears with different paddings: 8 digits in the free
 * field and the formatted form, and 12 in montarNossoNumero. The digit is still the same
 * everywhere, because the method re-pads its input to 12 digits and leading zeros add nothing to
 * the sum. montarBoletoRelatorio reads a Boleto whose typed line, barcode and formatted Banco
 * values are already set.
 */
package br.com.velvonor.boletos.bancos;

import br.com.velvonor.boletos.BoletoRelatorio;
import br.com.velvonor.boletos.common.Banco;
import br.com.velvonor.boletos.common.Boleto;
import br.com.velvonor.boletos.util.FormatterHelper;

import java.math.BigDecimal;

public class Safra extends BancoAbstract {

    private static final String AMP = "&amp;";

    /**
     * The layout is a literal "7", agency (4), agency digit (1), account (8), account digit (1),
     * nosso número (8), its digit (1) and a literal "2". Each part is left-padded with zeros,
     * which adds up to 25 characters when no value is longer than its width.
     */
    protected String getComposicaoCampoLivreCodigoBarras(Boleto boleto) {
        StringBuilder cb = new StringBuilder();

        cb.append("7");
        cb.append(FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getAgencia(), 4));

        cb.append(FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getDigitoAgencia(), 1));
        cb.append(FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getContaCorrente(), 8));
        cb.append(FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getDigitoContaCorrente(), 1));

        cb.append(FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getNossoNumero(), 8));

        // The digit is computed from the unpadded number. calcularDvNossoNumero pads it to 12
        // digits itself, so this digit matches the one in montarNossoNumeroFormatado.
        cb.append(FormatterHelper.preencherZeroEsquerda(calcularDvNossoNumero(boleto.getBanco().getNossoNumero()), 1));

        cb.append("2");
        return cb.toString();
    }

    // Modulo 11 check digit, inserted at position 5 of the barcode
    public String calcularDvCodigoDeBarras(String codigoBarras) {
        // The weights are 4, 3, 2, then 9 down to 2 repeating, over the first 43 characters, which
        // must all be digits.
        int peso = 4;

        int soma = 0;
        for (int i = 1; i <= 43; i++) {
            soma += Integer.parseInt(codigoBarras.substring(i - 1, i)) * peso;
            peso--;
            if (peso < 2) {
                peso = 9;
            }
        }
        soma = 11 - soma % 11;

        // 11 minus a remainder from 0 to 10 gives 1 to 11. Results of 10 and 11 become 1, so
        // remainders 1 and 0 both give the digit 1.
        if ((soma == 0) || (soma == 10) || (soma == 11)) {
            soma = 1;
        }

        // Inserts the digit after the first four characters, turning 43 characters into 44.
        return new StringBuilder(String.valueOf(codigoBarras.substring(0, 4))).append(soma).append(codigoBarras.substring(4, codigoBarras.length())).toString();
    }

    // Modulo 10 check digit; products above 9 are reduced to their digit sum
    public String calcularDvCampos(String campo) {
        // Weights start at 11 minus the length, fall by one and wrap from 1 to 2. A two-digit
        // product adds both of its digits, so 14 adds 1 + 4. Example: "123" gives 1×8 = 8, 2×7 =
        // 14 → 5, and 3×6 = 18 → 9. The sum is 22, the digit is 8 and the result is "1238".
        int peso = 11 - campo.length();
        int soma = 0;
        int multi = 0;
        for (int i = 1; i <= campo.length(); i++) {
            multi = Integer.parseInt(campo.substring(i - 1, i)) * peso;
            if (multi > 9) {
                String s = String.valueOf(multi);
                soma = soma + Integer.parseInt(s.substring(0, 1)) + Integer.parseInt(s.substring(1, 2));
            } else {
                soma += multi;
            }
            peso--;
            if (peso < 1) {
                peso = 2;
            }
        }
        soma = 10 - soma % 10;

        if (soma == 10) {
            soma = 0;
        }

        return new StringBuilder(String.valueOf(campo)).append(soma).toString();
    }

    public String montarNossoNumero(Boleto boleto) {
        // Returns 13 characters: the number padded to 12 digits plus its check digit.
        String nn = FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getNossoNumero(), 12);
        return new StringBuilder(String.valueOf(nn)).append(calcularDvNossoNumero(boleto)).toString();
    }

    public String calcularDvNossoNumero(String nossoNumero) {
        // From the left, the weights over the 12 padded digits run 5, 4, 3, 2, then 9 down to 2.
        int peso = 5;
        int soma = 0;

        String linha = FormatterHelper.preencherZeroEsquerda(nossoNumero, 12);

        for (int i = 1; i <= 12; i++) {
            soma += Integer.parseInt(linha.substring(i - 1, i)) * peso;
            if (peso == 2) {
                peso = 9;
            } else {
                peso--;
            }
        }

        // The digit is 11 minus the remainder, except that remainders 0 and 1 give 0 and remainder
        // 10 gives 1. Example: "1" pads to "000000000001", the sum is 1×2 = 2, the remainder is 2
        // and the digit is 9.
        int divisor = soma % 11;
        soma = 11 - divisor;

        if (divisor <= 1) {
            soma = 0;
        }

        if (divisor == 10) {
            soma = 1;
        }

        return new StringBuilder().append(soma).toString();
    }

    public String calcularDvNossoNumero(Boleto boleto) {
        return calcularDvNossoNumero(boleto.getBanco().getNossoNumero());
    }

    public String montarNossoNumeroFormatado(Banco banco) {
        return montarNossoNumeroFormatado(banco.getNossoNumero());
    }

    /**
     * Pads to 8 digits, then adds a hyphen and the check digit, so "1" becomes "00000001-9".
     */
    public String montarNossoNumeroFormatado(String nossoNumero) {
        String nn = FormatterHelper.preencherZeroEsquerda(nossoNumero, 8);
        return new StringBuilder(String.valueOf(nn)).append("-").append(calcularDvNossoNumero(nn)).toString();
    }

    /**
     * Formats Boleto data into the receipt and compensation-slip fields, with "&" in names escaped
     * as "&amp;". A null Cedente, Sacado, endereço or Banco ends it with a NullPointerException.
     */
    public BoletoRelatorio montarBoletoRelatorio(Boleto boleto) {
        BoletoRelatorio relatorio = new BoletoRelatorio();

        // The bank code is followed by the literal "-7" on both the receipt and the slip.
        relatorio.setReciboCodigoBanco(new StringBuilder(String.valueOf(boleto.getBanco().getCodigoBanco())).append("-7").toString());
        relatorio.setReciboLinhaDigitavel(boleto.getLinhaDigitavel());
        relatorio.setReciboCedente(new StringBuilder(String.valueOf(boleto.getCedente().getNomeBeneficiario().replaceAll("&", "&amp;"))).append(" - ").append(boleto.getCedente().getEndereco().getLogradouro()).append(" nº ").append(boleto.getCedente().getEndereco().getNumero()).append(", ").append(boleto.getCedente().getEndereco().getBairro()).append(" CEP: ").append(boleto.getCedente().getEndereco().getCep()).append(" - ").append(boleto.getCedente().getEndereco().getCidade()).append("/").append(boleto.getCedente().getEndereco().getUf()).toString());

        relatorio.setReciboAgenciaCodigoCedente(boleto.getBanco().getAgenciaBeneficiarioFormatado());
        relatorio.setReciboEspecie("REAL");
        // The receipt's nosso número is built with montarNossoNumeroFormatado, while the slip
        // copies getNossoNumeroFormatado from the Banco. The two boxes agree only if the Banco
        // holds the same formatting.
        relatorio.setReciboNossoNumero(montarNossoNumeroFormatado(boleto.getBanco()));
        relatorio.setReciboNumeroDocumento(boleto.getNumeroDocumento());
        relatorio.setReciboCpfCnpj(FormatterHelper.formatarCpfCnpj(boleto.getCedente().getDocumento()));
        relatorio.setReciboDataVencimento(FormatterHelper.parseDateToString(boleto.getDataVencimento()));
        relatorio.setReciboValorBoleto(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorBoleto())));
        relatorio.setReciboSacado(new StringBuilder(String.valueOf(boleto.getSacado().getNome().replaceAll("&", "&amp;"))).append(boleto.getSacado().isCpf() ? " - CPF: " : " - CNPJ: ").append(FormatterHelper.formatarCpfCnpj(boleto.getSacado().getDocumento())).toString());
        relatorio.setReciboParcelaAtual(String.valueOf(boleto.getParcelaAtual()));
        relatorio.setReciboParcelaTotal(String.valueOf(boleto.getParcelaTotal()));

        relatorio.setFichaCompensacaoCodigoBanco(new StringBuilder(String.valueOf(boleto.getBanco().getCodigoBanco())).append("-7").toString());
        relatorio.setFichaCompensacaoLinhaDigitavel(boleto.getLinhaDigitavel());
        relatorio.setFichaCompensacaoDataVencimento(FormatterHelper.parseDateToString(boleto.getDataVencimento()));
        relatorio.setFichaCompensacaoDataDocumento(FormatterHelper.parseDateToString(boleto.getDataDocumento()));
        relatorio.setFichaCompensacaoDataProcessamento(FormatterHelper.parseDateToString(boleto.getDataProcessamento()));
        relatorio.setFichaCompensacaoLocalPagamento(boleto.getLocal());
        relatorio.setFichaCompensacaoCedente(new StringBuilder(String.valueOf(boleto.getCedente().getNomeBeneficiario().replaceAll("&", "&amp;"))).append(" - CNPJ: ").append(FormatterHelper.formatarCpfCnpj(boleto.getCedente().getDocumento())).toString());
        relatorio.setFichaCompensacaoAgenciaCodigoCedente(boleto.getBanco().getAgenciaBeneficiarioFormatado());
        relatorio.setFichaCompensacaoNumeroDocumento(boleto.getNumeroDocumento());
        relatorio.setFichaCompensacaoEspecieDocumento("DM");
        relatorio.setFichaCompensacaoAceite(boleto.isAceite() ? "S" : "N");
        relatorio.setFichaCompensacaoNossoNumero(boleto.getBanco().getNossoNumeroFormatado());
        // The carteira box is always "01", whatever carteira the Banco holds.
        relatorio.setFichaCompensacaoCarteira("01");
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
        // Each optional amount is printed only when it is non-null and above zero.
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
        relatorio.setFichaCompensacaoSacadoLinha1(new StringBuilder(String.valueOf(boleto.getSacado().getNome().replaceAll("&", "&amp;"))).append(boleto.getSacado().isCpf() ? " - CPF: " : " - CNPJ: ").append(FormatterHelper.formatarCpfCnpj(boleto.getSacado().getDocumento())).toString());
        relatorio.setFichaCompensacaoSacadoLinha2(new StringBuilder(String.valueOf(boleto.getSacado().getEndereco().getLogradouro())).append(" nº ").append(boleto.getSacado().getEndereco().getNumero()).append(" CEP: ").append(boleto.getSacado().getEndereco().getCep()).append(" - ").append(boleto.getSacado().getEndereco().getBairro()).append(" - ").append(boleto.getSacado().getEndereco().getCidade()).append("/").append(boleto.getSacado().getEndereco().getUf()).toString());
        relatorio.setFichaCompensacaoSacadoLinha3(new StringBuilder("Sacador / Avalista").toString());
        relatorio.setFichaCompensacaoCodigoDeBarras(boleto.getCodigoDeBarras());

        return relatorio;
    }
}
