/*
 * Builds the bank-specific parts of a boleto: the free field of the bar code, check digits for the
 * free field, the bar code, the digitable-line fields and the nosso número, and the nosso número
 * in several layouts. The mod-11 checks weight the digits with cycling weights. The field check
 * uses mod 10 and sums the digits of two-digit products. montarBoletoRelatorio copies the boleto's
 * existing linha digitável and bar code into a BoletoRelatorio and fills the receipt and
 * compensation-slip fields, calling montarNossoNumeroFormatado for the nosso número.
 */
package br.com.velvonor.boletos.bancos;

import br.com.velvonor.boletos.BoletoRelatorio;
import br.com.velvonor.boletos.common.Banco;
import br.com.velvonor.boletos.common.Boleto;
import br.com.velvonor.boletos.util.FormatterHelper;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class Cresol extends BancoAbstract {
    
    @Override
    protected String getComposicaoCampoLivreCodigoBarras(Boleto boleto) {
        // Concatenates agência, carteira, the 11-digit nosso número, a 7-digit convênio or account
        // and a trailing "0". Agência and carteira are appended unpadded, so the total length
        // depends on their stored lengths; with a 4-digit agência and 2-digit carteira it is
        // 4+2+11+7+1 = 25.
        StringBuilder cb = new StringBuilder();
        cb.append(boleto.getBanco().getAgencia());
        cb.append(boleto.getBanco().getCarteira());
        cb.append(montarNossoNumeroSemCarteiraSemDV(boleto));
        // The convênio is preferred; the checking account is used only when the convênio is null,
        // and either is left-padded with zeros to 7 characters.
        cb.append(FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getNumeroConvenio() != null ? boleto.getBanco().getNumeroConvenio() : boleto.getBanco().getContaCorrente(), 7));
        cb.append("0");
        return cb.toString();
    }
    
    /**
     * Reads exactly the first 24 characters, which must all be digits; a shorter string or a
     * non-digit throws. Weights run 9 down to 2 and then restart at 9. The digit is 11 minus the
     * remainder mod 11, and results of 10 or 11 become 0. For example, remainder 5 gives 6, and
     * remainder 0 gives 11, which becomes 0.
     */
    public String calcularDvCampoLivre(String campoLivre) {
        int peso = 9;
        int soma = 0;
        for (int i = 1; i <= 24; i++) {
            soma += Integer.parseInt(campoLivre.substring(i - 1, i)) * peso;
            if (--peso < 2)
                peso = 9;
        }
        soma = 11 - (soma % 11);
        if (soma > 9)
            soma = 0;
        return String.valueOf(soma);
    }
    
    @Override
    public String calcularDvCodigoDeBarras(String codigoBarras) {
        int peso = 4;
        int soma = 0;
        for (int i = 1; i <= 43; i++) {
            soma += Integer.parseInt(codigoBarras.substring(i - 1, i)) * peso;
            if (--peso < 2)
                peso = 9;
        }
        soma = 11 - (soma % 11);
        if (soma > 9)
            soma = 1;
        
        return new StringBuilder().append(codigoBarras.substring(0, 4)).append(soma).append(codigoBarras.substring(4, codigoBarras.length())).toString();
    }
    
    /**
     * Only the first 13 characters are used, and fewer than 13 throws. Callers pass carteira plus
     * the 11-digit number, so a two-character carteira fills the 13 positions. Each digit is
     * paired with the fixed weight sequence 2,7,6,5,4,3,2,7,6,5,4,3,2.
     */
    public String calcularDvNossoNumero(String nossoNumero) {
        int resultadoMult = 0;
        
        List<Integer> nossoNumeroSeparado = Lists.newArrayList();
        
        List<Integer> numerosMulti = Arrays.asList(2, 7, 6, 5, 4, 3, 2, 7, 6, 5, 4, 3, 2);
        
        for (int i = 1; i <= 13; i++) {
            nossoNumeroSeparado.add(Integer.parseInt(nossoNumero.substring(i - 1, i)));
        }
        
        for (int i = 0; i < nossoNumeroSeparado.size(); i++) {
            resultadoMult += nossoNumeroSeparado.get(i) * numerosMulti.get(i);
        }
        
        int restoDaDivisao = resultadoMult % 11;
        
        // Remainder 0 gives "0" and remainder 1 gives the letter "P". Any other remainder r gives
        // 11 - r; for example, remainder 4 gives "7".
        if (restoDaDivisao == 0) {
            return String.valueOf(0);
        } else if (restoDaDivisao == 1) {
            return "P";
        }
        
        resultadoMult = 11 - restoDaDivisao;
        return String.valueOf(resultadoMult);
    }
    
    @Override
    public String calcularDvCampos(String campo) {
        int peso = 11 - campo.length();
        int soma = 0;
        int multi = 0;
        for (int i = 1; i <= campo.length(); i++) {
            multi = Integer.parseInt(campo.substring(i - 1, i)) * peso;
            // Two-digit products contribute the sum of their two digits, so 14 adds 1+4 = 5.
            if (multi > 9) {
                String s = String.valueOf(multi);
                soma = soma + Integer.parseInt(s.substring(0, 1)) + Integer.parseInt(s.substring(1, 2));
            } else {
                soma += multi;
            }
            // When the weight drops below 1 it resets to 2, which produces the 2/1 alternation.
            if (--peso < 1)
                peso = 2;
        }
        // A sum already divisible by 10 would give 10, so it is mapped to 0 to keep a single
        // digit.
        soma = 10 - (soma % 10);
        if (soma == 10)
            soma = 0;
        return new StringBuilder().append(campo).append(soma).toString();
    }
    
    public String montarNossoNumero(Boleto boleto) {
        // The check digit is computed over carteira plus the padded number. The returned value
        // repeats that concatenation with no separator and appends the digit.
        String nossoNumero = new StringBuilder().append(boleto.getBanco().getCarteira()).append(FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getNossoNumero(), 11)).toString();
        
        return new StringBuilder().append(boleto.getBanco().getCarteira()).append(FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getNossoNumero(), 11)).append(calcularDvNossoNumero(nossoNumero)).toString();
    }
    
    public String montarNossoNumeroSemCarteiraSemDV(Boleto boleto) {
        String nossoNumero;
        
        // A 15-character stored value is treated as already formatted. Characters 3 to 13 are
        // kept, dropping a three-character prefix and the final check digit to leave 11
        // characters. This matches the 2+1+11+1 layout that montarNossoNumeroFormatado(Banco)
        // produces for a two-character carteira.
        if (boleto.getBanco() != null && boleto.getBanco().getNossoNumero() != null && boleto.getBanco().getNossoNumero().length() == 15)
            nossoNumero = FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getNossoNumero().substring(3, boleto.getBanco().getNossoNumero().length() - 1), 11);
        else
            nossoNumero = FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getNossoNumero(), 11);
        
        return nossoNumero;
    }
    
    public String montarNossoNumeroFormatado(Boleto boleto) {
        // A null boleto yields an empty string. A stored value of exactly 15 characters is
        // returned unchanged. Anything else is formatted from the Banco data.
        if (boleto != null)
            if (boleto.getBanco() != null && boleto.getBanco().getNossoNumero() != null && boleto.getBanco().getNossoNumero().length() == 15)
                return boleto.getBanco().getNossoNumero();
            else
                return montarNossoNumeroFormatado(boleto.getBanco());
        else
            return "";
    }
    
    public String montarNossoNumeroFormatado(Banco banco) {
        // The check digit is computed without the "/" so it matches the value montarNossoNumero
        // checks; the slash is only added in the displayed string.
        String nossoNumero = new StringBuilder().append(banco.getCarteira()).append(FormatterHelper.preencherZeroEsquerda(banco.getNossoNumero(), 11)).toString();
        
        return new StringBuilder().append(banco.getCarteira()).append("/").append(FormatterHelper.preencherZeroEsquerda(banco.getNossoNumero(), 11)).append(calcularDvNossoNumero(nossoNumero)).toString();
    }
    
    @Override
    public BoletoRelatorio montarBoletoRelatorio(Boleto boleto) {
        BoletoRelatorio relatorio = new BoletoRelatorio();
        
        // The receipt shows the bank code followed by "-X", while the compensation slip further
        // down appends "-3".
        relatorio.setReciboCodigoBanco(new StringBuilder().append(boleto.getBanco().getCodigoBanco()).append("-X").toString());
        relatorio.setReciboLinhaDigitavel(boleto.getLinhaDigitavel());
        // An ampersand becomes &amp; in cedente and sacado names because the report output treats
        // the text as markup.
        relatorio.setReciboCedente(new StringBuilder().append(boleto.getCedente().getNomeBeneficiario().replaceAll("&", "&amp;")).append(" - CNPJ: ")
                .append(FormatterHelper.formatarCpfCnpj(boleto.getCedente().getDocumento())).toString());
        relatorio.setReciboAgenciaCodigoCedente(new StringBuilder().append(boleto.getBanco().getAgencia()).append(".").append(boleto.getBanco().getDigitoAgencia())
                .append(".").append(boleto.getBanco().getContaCorrente()).toString());
        relatorio.setReciboEspecie("REAL");
        // A fresh instance is used here. The class declares no fields, so the result is the same
        // as calling the method on this instance.
        relatorio.setReciboNossoNumero(new Cresol().montarNossoNumeroFormatado(boleto));
        relatorio.setReciboNumeroDocumento(boleto.getNumeroDocumento());
        relatorio.setReciboCpfCnpj(FormatterHelper.formatarCpfCnpj(boleto.getCedente().getDocumento()));
        relatorio.setReciboDataVencimento(FormatterHelper.parseDateToString(boleto.getDataVencimento()));
        // The amount is rounded to two decimal places before it is formatted with the "R$ "
        // prefix.
        relatorio.setReciboValorBoleto(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorBoleto())));
        relatorio.setReciboParcelaAtual(String.valueOf(boleto.getParcelaAtual()));
        relatorio.setReciboParcelaTotal(String.valueOf(boleto.getParcelaTotal()));
        
        relatorio.setFichaCompensacaoCodigoBanco(new StringBuilder().append(boleto.getBanco().getCodigoBanco()).append("-3").toString());
        relatorio.setFichaCompensacaoLinhaDigitavel(boleto.getLinhaDigitavel());
        relatorio.setFichaCompensacaoDataVencimento(FormatterHelper.parseDateToString(boleto.getDataVencimento()));
        relatorio.setFichaCompensacaoDataDocumento(FormatterHelper.parseDateToString(boleto.getDataDocumento()));
        relatorio.setFichaCompensacaoDataProcessamento(FormatterHelper.parseDateToString(boleto.getDataProcessamento()));
        relatorio.setFichaCompensacaoLocalPagamento(boleto.getLocal());
        relatorio.setFichaCompensacaoCedente(new StringBuilder().append(boleto.getCedente().getNomeBeneficiario().replaceAll("&", "&amp;")).append(" - CNPJ: ")
                .append(FormatterHelper.formatarCpfCnpj(boleto.getCedente().getDocumento())).toString());
        relatorio.setFichaCompensacaoAgenciaCodigoCedente(new StringBuilder().append(boleto.getBanco().getAgencia()).append(".").append(boleto.getBanco().getDigitoAgencia())
                .append(".").append(boleto.getBanco().getContaCorrente()).toString());
        relatorio.setFichaCompensacaoNumeroDocumento(boleto.getNumeroDocumento());
        relatorio.setFichaCompensacaoEspecieDocumento("DM");
        relatorio.setFichaCompensacaoAceite(boleto.isAceite() ? "SIM" : "NÃO");
        relatorio.setFichaCompensacaoNossoNumero(new Cresol().montarNossoNumeroFormatado(boleto));
        // The carteira is shown alone when the variação is null or empty; otherwise it is shown as
        // "carteira-variação".
        if (boleto.getBanco().getVariacaoCarteira() == null || boleto.getBanco().getVariacaoCarteira().equals(""))
            relatorio.setFichaCompensacaoCarteira(boleto.getBanco().getCarteira());
        else
            relatorio.setFichaCompensacaoCarteira(new StringBuilder().append(boleto.getBanco().getCarteira()).append("-").append(boleto.getBanco().getVariacaoCarteira()).toString());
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
        
        // Each optional amount below is set only when it is strictly positive, so a null or zero
        // value leaves that report field unset.
        if (boleto.getValorDescontos() != null && boleto.getValorDescontos().compareTo(BigDecimal.ZERO) > 0) {
            relatorio.setFichaCompensacaoValorDescontos(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorDescontos())));
        }
        
        if (boleto.getValorDeducoes() != null && boleto.getValorDeducoes().compareTo(BigDecimal.ZERO) > 0) {
            relatorio.setFichaCompensacaoValorDeducoes(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorDeducoes())));
        }
        if (boleto.getValorMulta() != null && boleto.getValorMulta().compareTo(BigDecimal.ZERO) > 0) {
            relatorio.setFichaCompensacaoValorMulta(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorMulta())));
        }
        if (boleto.getValorAcrescimos() != null && boleto.getValorAcrescimos().compareTo(BigDecimal.ZERO) > 0) {
            relatorio.setFichaCompensacaoValorAcrescimos(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorAcrescimos())));
        }
        
        // The sacado name gets the same ampersand escaping as the cedente name.
        relatorio.setFichaCompensacaoSacadoLinha1(boleto.getSacado().getNome().replaceAll("&", "&amp;"));
        relatorio.setFichaCompensacaoSacadoLinha2(new StringBuilder().append(boleto.getSacado().isCpf() ? "CPF: " : "CNPJ: ").append(FormatterHelper.formatarCpfCnpj(boleto.getSacado().getDocumento()))
                .toString());
        relatorio.setFichaCompensacaoSacadoLinha3(new StringBuilder().append("Endereço: ").append(boleto.getSacado().getEndereco().getLogradouro()).append(", nº ")
                .append(boleto.getSacado().getEndereco().getNumero()).toString());
        relatorio.setFichaCompensacaoSacadoLinha4(new StringBuilder().append("Bairro: ").append(boleto.getSacado().getEndereco().getBairro()).toString());
        // Only the label is written here; no complement value is read from the address.
        relatorio.setFichaCompensacaoSacadoLinha5("Complemento: ");
        relatorio.setFichaCompensacaoSacadoLinha6(new StringBuilder().append("UF: ").append(boleto.getSacado().getEndereco().getUf()).toString());
        relatorio.setFichaCompensacaoSacadoLinha7(new StringBuilder().append("CEP: ").append(boleto.getSacado().getEndereco().getCep()).toString());
        relatorio.setFichaCompensacaoSacadoLinha8(new StringBuilder().append("Cidade: ").append(boleto.getSacado().getEndereco().getCidade()).toString());
        
        // The bar code is copied unchanged and is not validated or recomputed here.
        relatorio.setFichaCompensacaoCodigoDeBarras(boleto.getCodigoDeBarras());
        
        return relatorio;
    }
    
}
