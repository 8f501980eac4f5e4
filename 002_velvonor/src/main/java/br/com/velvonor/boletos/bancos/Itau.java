package br.com.velvonor.boletos.bancos;

import br.com.velvonor.boletos.BoletoRelatorio;
import br.com.velvonor.boletos.GeradorBoletoAPI;
import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Boleto;
import br.com.velvonor.boletos.util.FormatterHelper;

import java.math.BigDecimal;
import java.util.Arrays;

public class Itau implements BancoInterface {

    private static final String AMP = "&amp;";

    @Override
    public String montarCodigoDeBarras(Boleto boleto) {
       // The barcode is built together with its general DV in position 5.
       return gerarCodigoDeBarras(boleto);
    }

    @Override
    public String montarLinhaDigitavel(Boleto boleto) {

        StringBuilder linhaDigitavel = new StringBuilder();

        // Order matters: the five fields are concatenated in this sequence before formatting, and
        // each one slices the boleto's stored barcode, not a freshly generated one.
        linhaDigitavel.append(this.getPrimeiroCampoLinhaDigitavel(boleto));
        linhaDigitavel.append(this.getSegundoCampoLinhaDigitavel(boleto));
        linhaDigitavel.append(this.getTerceiroCampoLinhaDigitavel(boleto));
        linhaDigitavel.append(this.getQuartoCampoLinhaDigitavel(boleto));
        linhaDigitavel.append(this.getQuintoCampoLinhaDigitavel(boleto));       

        return FormatterHelper.formatarLinhaDigitavel(linhaDigitavel.toString());
    }

    // Posição 1 a 4, 20 a 22 e 23 a 24 do código deBarras + DV
    // Especificando: Código do Banco e da Moeda, Carteira e início do Nosso Número
    private String getPrimeiroCampoLinhaDigitavel(Boleto boleto) {

        // Indices are zero-based, so substring(0, 4) covers barcode positions 1 to 4, and (19, 24)
        // covers positions 20 to 24. The barcode must already be set with 44 characters, otherwise
        // this throws StringIndexOutOfBoundsException.
        String campo = boleto.getCodigoDeBarras().substring(0, 4);
        campo += boleto.getCodigoDeBarras().substring(19, 22);
        campo += boleto.getCodigoDeBarras().substring(22, 24);

        return this.calcularDvCampos(campo);
    }

    // Posição 25 a 34 do código deBarras + DV
    private String getSegundoCampoLinhaDigitavel(Boleto boleto) {

        return this.calcularDvCampos(boleto.getCodigoDeBarras().substring(24, 34));
    }

    // Posição 35 a 44 do código deBarras + DV
    private String getTerceiroCampoLinhaDigitavel(Boleto boleto) {

        return this.calcularDvCampos(boleto.getCodigoDeBarras().substring(34, 44));
    }

    // Posição 5 do código de barras sem DV
    // Especificando: DV Geral do código de barras
    private String getQuartoCampoLinhaDigitavel(Boleto boleto) {

        // The general DV is copied as-is and gets no field DV of its own.
        return boleto.getCodigoDeBarras().substring(4, 5);
    }

    // Posições 6 a 19 do código de barras sem DV
    // Especificando: Fator Vencimento e Valor
    private String getQuintoCampoLinhaDigitavel(Boleto boleto) {

        return boleto.getCodigoDeBarras().substring(5, 19);
    }

    // Várias posições.  Especificando:
    // Posições 1 a 3: Código do Banco;
    // Posição 4: Código da Moeda;
    // Posição 5: Dígito Verificador Geral (Módulo 11).
    // Posições 6 a 9: fator de vencimento
    // Posições 10 a 19: valor do documento 
    private String gerarCodigoDeBarras(Boleto boleto) {

        StringBuilder cb = new StringBuilder();
        cb.append(BancosEnum.ITAU.getCodigoBanco());
        cb.append("9");
        cb.append(GeradorBoletoAPI.fatorVencimento(boleto));
        // Value in cents, 10 digits: 150.00 becomes "0000015000".
        cb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(boleto.getValorBoleto(), 10));
        cb.append(FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getCarteira(), 3));
        cb.append(FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getNossoNumero(), 8));
        // The DV is computed on the raw nosso número and carteira, and the padding happens inside
        // calcularDvNossoNumero. This matches the padded value placed just above.
        cb.append(this.calcularDvNossoNumero(boleto));
        // Only the single check digit appended by calcularDvCampos lands in the barcode here, but
        // calcularDvCampos returns the agency and account digits followed by that DV, and all of
        // it is appended.
        cb.append(this.calcularDvCampos(boleto.getBanco().getAgencia() + boleto.getBanco().getContaCorrente()));
        // Trailing zeros complete the 43 characters that calcularDvCodigoDeBarras reads before it
        // inserts the DV.
        cb.append("000");
        
        // The assembled string is 43 characters here; the general DV is inserted after position 4,
        // which gives the 44-character barcode that the field methods slice by fixed offsets.
        return this.calcularDvCodigoDeBarras(cb.toString());
    }

    @Override
    public String calcularDvCodigoDeBarras(String codigoBarras) {

        // Pesos de 2 a 9, repetidos da última posição para a primeira
        int peso = 2;
        // Armazena a soma das multiplicações
        int soma = 0;

        // Multiplica as 43 posições (ainda sem o DV), da última para a primeira
        for (int i = 43; i >= 1; i--) {
            // Weights cycle 2,3,...,9,2,... from the rightmost of the first 43 characters, so the
            // input must hold at least 43 digit characters; a non-digit makes parseInt throw
            // NumberFormatException.
            soma += Integer.parseInt((codigoBarras.substring(i - 1, i))) * peso;

            // Atualiza o peso para valores de 2 a 9
            if (peso == 9) {
                peso = 1;
            }

            peso++;
        }

        // Pega o Resto da divisão da soma por 11, e subtrai de 11
        soma = (11 - (soma % 11));

        // Caso o resultado seja menor que 2 ou maior que 9, atribui para DV 1
        if (soma < 2 || soma > 9) {
            // Results 0, 10 and 11 (remainder 1 or 0, or 11 - remainder above 9) all become 1. For
            // example, a sum of 66 gives 11 - 0 = 11, so the DV is 1.
            soma = 1;
        }

        // Remonta o código de barras inserindo o DV na posição 5
        return codigoBarras.substring(0, 4) + soma + codigoBarras.substring(4, codigoBarras.length());

    }

    @Override
    public String calcularDvCampos(String campo) {

        // Um agrupamento de valores de referência retornados como 2, 1, 2, 1..., etc
        int peso = 2;
        // Armazena a soma das multiplicações
        int soma = 0;
        int multi = 0;

        // Multiplica da ultima posicao para a primeira posicao
        for (int i = campo.length(); i >= 1; i--) {

            // Multiplica a posição atual pelo peso
            multi = Integer.parseInt(campo.substring(i - 1, i)) * peso;

            // Condição para detectar se a Multiplicação resultar em uma dezena.
            if (multi > 9) {
                String s = String.valueOf(multi);
                // Se for dezena, soma o primeiro num com o segundo e soma na variavel soma
                soma += (Integer.parseInt(s.substring(0, 1)) + Integer.parseInt(s.substring(1, 2)));
            } else {
                soma += multi;
            }

            // Atualiza o peso para valores de 1 a 2
            if (--peso < 1) {
                // The weights alternate 2,1,2,1 starting from the rightmost digit, whatever the
                // field length.
                peso = 2;
            }
        }

        // Pega o Resto da divisão da soma por 10, e subtrai de 10
        soma = (10 - (soma % 10));

        // Condição caso o resultado dê 10
        if (soma == 10) {
            // A sum that is a multiple of 10 gives 10 - 0 = 10, which is folded to 0 so the DV
            // stays a single digit.
            soma = 0;
        }

        // DV gerado = resultado da soma;
        return campo + soma;
    }

    public String calcularDvNossoNumero(String agencia, String contaCorrente, String carteira, String nossoNumero) {
        int peso = 2;
        int soma = 0;
        int multi = 0;
        String linha;
        // For these carteiras the DV covers only carteira plus the padded nosso número. Every
        // other carteira prefixes agência and conta, so a different carteira string changes the
        // DV. The match is exact, so "0126" or " 126" does not match.
        if (Arrays.asList("126", "131", "146", "150", "168").contains(carteira)) {
            // The nosso número is padded to 8 digits before weighting. Leaving it unpadded would
            // change the weight assigned to each digit.
            linha = carteira + FormatterHelper.preencherZeroEsquerda(nossoNumero, 8);
        } else {
            linha = agencia + contaCorrente + carteira + FormatterHelper.preencherZeroEsquerda(nossoNumero, 8);
        }

        // Multiplica da ultima posicao para a primeira posicao
        for (int i = linha.length(); i >= 1; i--) {

            // Multiplica a posição atual pelo peso
            multi = Integer.parseInt(linha.substring(i - 1, i)) * peso;

            // Condição para detectar se a Multiplicação resultar em uma dezena.
            if (multi > 9) {
                String s = String.valueOf(multi);
                // Se for dezena, soma o primeiro num com o segundo e soma na variavel soma
                soma += (Integer.parseInt(s.substring(0, 1)) + Integer.parseInt(s.substring(1, 2)));
            } else {
                soma += multi;
            }

            // Atualiza o peso para valores de 1 a 2
            if (--peso < 1) {
                peso = 2;
            }
        }

        // Pega o Resto da divisão da soma por 10, e subtrai de 10
        soma = (10 - (soma % 10));

        // Condição caso o resultado dê 10
        if (soma == 10) {
            soma = 0;
        }

        //DV gerado = resultado da soma;
        return soma + "";
    }

    public String calcularDvNossoNumero(Boleto boleto) {
        return calcularDvNossoNumero(boleto.getBanco().getAgencia(), boleto.getBanco().getContaCorrente(), boleto.getBanco().getCarteira(),
                boleto.getBanco().getNossoNumero());
    }

    public String montarNossoNumero(Boleto boleto) {
        String nn = FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getNossoNumero(), 8);
        // Padded nosso número followed by its DV without a separator, for example "00012345" +
        // "6".
        return nn + calcularDvNossoNumero(boleto);
    }

    public String montarNossoNumeroFormatado(Boleto boleto) {
        String nn = FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getNossoNumero(), 8);
        return nn + "-" + calcularDvNossoNumero(boleto);
    }

    public String montarNossoNumeroFormatado(String agencia, String contaCorrente, String carteira, String nossoNumero) {
        String nn = FormatterHelper.preencherZeroEsquerda(nossoNumero, 8);
        return nn + "-" + calcularDvNossoNumero(agencia, contaCorrente, carteira, nossoNumero);
    }

    @Override
    public BoletoRelatorio montarBoletoRelatorio(Boleto boleto) {

        BoletoRelatorio br = new BoletoRelatorio();

        montarReciboPagador(boleto, br);
        montarFichaCompensacao(boleto, br);

        return br;
    }

    // Recibo (parte de cima do boleto)
    private void montarReciboPagador(Boleto boleto, BoletoRelatorio br) {
        
        // The "-7" suffix is fixed text appended to whatever bank code the Banco object returns.
        br.setReciboCodigoBanco(boleto.getBanco().getCodigoBanco() + "-7");
        br.setReciboLinhaDigitavel(boleto.getLinhaDigitavel());
        // "&" becomes "&amp;" in names, because the report text is treated as markup. Address
        // parts are concatenated without escaping.
        br.setReciboCedente(boleto.getCedente().getNomeBeneficiario().replaceAll("&", AMP) + " - " + 
                boleto.getCedente().getEndereco().getLogradouro() + " nº " + 
                boleto.getCedente().getEndereco().getNumero() + ", " + 
                boleto.getCedente().getEndereco().getBairro() + " CEP: " + 
                boleto.getCedente().getEndereco().getCep() + " - " + 
                boleto.getCedente().getEndereco().getCidade() + "/" + 
                boleto.getCedente().getEndereco().getUf());
        br.setReciboAgenciaCodigoCedente(boleto.getBanco().getAgencia() + " / " 
                + boleto.getBanco().getContaCorrente() + "-" + boleto.getBanco().getDigitoContaCorrente());
        br.setReciboEspecie("R$");
        // Displayed as carteira/nossoNúmero-DV, for example "109/00012345-6".
        br.setReciboNossoNumero(boleto.getBanco().getCarteira() + "/" + this.montarNossoNumeroFormatado(boleto));
        br.setReciboNumeroDocumento(boleto.getNumeroDocumento());
        br.setReciboCpfCnpj(FormatterHelper.formatarCpfCnpj(boleto.getCedente().getDocumento()));
        br.setReciboDataVencimento(FormatterHelper.parseDateToString(boleto.getDataVencimento()));
        br.setReciboValorBoleto(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorBoleto())));
        br.setReciboSacado(boleto.getSacado().getNome().replaceAll("&", AMP) + (boleto.getSacado().isCpf() ? " - CPF: " : " - CNPJ: ") + 
                FormatterHelper.formatarCpfCnpj(boleto.getSacado().getDocumento()));
        br.setReciboParcelaAtual(String.valueOf(boleto.getParcelaAtual()));
        br.setReciboParcelaTotal(String.valueOf(boleto.getParcelaTotal()));

    }

    // Ficha de compensação (recibo na parte de baixo do boleto)
    private void montarFichaCompensacao(Boleto boleto, BoletoRelatorio br) {

        br.setFichaCompensacaoCodigoBanco(boleto.getBanco().getCodigoBanco() + "-7");
        br.setFichaCompensacaoLinhaDigitavel(boleto.getLinhaDigitavel());
        br.setFichaCompensacaoDataVencimento(FormatterHelper.parseDateToString(boleto.getDataVencimento()));
        br.setFichaCompensacaoDataDocumento(FormatterHelper.parseDateToString(boleto.getDataDocumento()));
        br.setFichaCompensacaoDataProcessamento(FormatterHelper.parseDateToString(boleto.getDataProcessamento()));
        br.setFichaCompensacaoLocalPagamento(boleto.getLocal());
        br.setFichaCompensacaoCedente(boleto.getCedente().getNomeBeneficiario().replaceAll("&", AMP)
                + " - CNPJ: " + FormatterHelper.formatarCpfCnpj(boleto.getCedente().getDocumento()));
        br.setFichaCompensacaoAgenciaCodigoCedente(boleto.getBanco().getAgencia() + " / " 
                + boleto.getBanco().getContaCorrente() + "-" + boleto.getBanco().getDigitoContaCorrente());

        br.setFichaCompensacaoNumeroDocumento(boleto.getNumeroDocumento());
        br.setFichaCompensacaoEspecieDocumento("DM");
        br.setFichaCompensacaoAceite(boleto.isAceite() ? "S" : "N");

        br.setFichaCompensacaoNossoNumero(boleto.getBanco().getCarteira() + "/" + this.montarNossoNumeroFormatado(boleto));

        // Both branches set the same value, so variacaoCarteira has no effect on the output.
        if (boleto.getBanco().getVariacaoCarteira() != null && !boleto.getBanco().getVariacaoCarteira().equals("")) {
            br.setFichaCompensacaoCarteira(boleto.getBanco().getCarteira());
        } else {
            br.setFichaCompensacaoCarteira(boleto.getBanco().getCarteira());
        }

        br.setFichaCompensacaoEspecie("R$");
        br.setFichaCompensacaoInstrucoes1(boleto.getInstrucoes1());
        br.setFichaCompensacaoInstrucoes2(boleto.getInstrucoes2());
        br.setFichaCompensacaoInstrucoes3(boleto.getInstrucoes3());
        br.setFichaCompensacaoInstrucoes4(boleto.getInstrucoes4());
        br.setFichaCompensacaoInstrucoes5(boleto.getInstrucoes5());
        br.setFichaCompensacaoInstrucoes6(boleto.getInstrucoes6());
        br.setFichaCompensacaoInstrucoes7(boleto.getInstrucoes7());
        br.setFichaCompensacaoInstrucoes8(boleto.getInstrucoes8());
        br.setFichaCompensacaoInstrucoes9(boleto.getInstrucoes9());
        br.setFichaCompensacaoValorBoleto(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorBoleto())));

        // Optional amounts are set only when non-null and strictly positive. Zero, negative or
        // null values leave the report field untouched.
        if (boleto.getValorDescontos() != null && boleto.getValorDescontos().compareTo(BigDecimal.ZERO) > 0) {
            br.setFichaCompensacaoValorDescontos(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorDescontos())));
        }

        if (boleto.getValorDeducoes() != null && boleto.getValorDeducoes().compareTo(BigDecimal.ZERO) > 0) {
            br.setFichaCompensacaoValorDeducoes(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorDeducoes())));
        }

        if (boleto.getValorMulta() != null && boleto.getValorMulta().compareTo(BigDecimal.ZERO) > 0) {
            br.setFichaCompensacaoValorMulta(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorMulta())));
        }

        if (boleto.getValorAcrescimos() != null && boleto.getValorAcrescimos().compareTo(BigDecimal.ZERO) > 0) {
            br.setFichaCompensacaoValorAcrescimos(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorAcrescimos())));
        }

        br.setFichaCompensacaoSacadoLinha1(boleto.getSacado().getNome().replaceAll("&", AMP) + (boleto.getSacado().isCpf() ? " - CPF: " : " - CNPJ: ")
                + FormatterHelper.formatarCpfCnpj(boleto.getSacado().getDocumento()));
        br.setFichaCompensacaoSacadoLinha2(boleto.getSacado().getEndereco().getLogradouro() + " nº " + boleto.getSacado().getEndereco().getNumero() 
                + " CEP: " + boleto.getSacado().getEndereco().getCep());
        br.setFichaCompensacaoSacadoLinha3(boleto.getSacado().getEndereco().getBairro() + " - " + boleto.getSacado().getEndereco().getCidade() 
                + "/" + boleto.getSacado().getEndereco().getUf());
        br.setFichaCompensacaoCodigoDeBarras(boleto.getCodigoDeBarras());

    }

}
