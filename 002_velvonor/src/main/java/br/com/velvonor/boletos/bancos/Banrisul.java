/*
 * Computes Banrisul's barcode free field, check digits and nosso número, and fills a
 * BoletoRelatorio for the receipt and the payment slip. The free field is built from fixed digits,
 * the agency, the account and the nosso número. It is closed by a mod-10 digit and then a mod-11
 * digit. Because the mod-11 step may raise the mod-10 digit, that step returns both digits. The
 * nosso número uses the same two-digit scheme with its own weights: calcularDvNossoNumero appends
 * a mod-10 digit and passes the result to calcularDvNossoNumeroModulo11, which returns the final
 * pair. The report builder reuses that formatted nosso número and the same account cut as the free
 * field.
 */
package br.com.velvonor.boletos.bancos;

import br.com.velvonor.boletos.BoletoRelatorio;
import br.com.velvonor.boletos.common.Boleto;
import br.com.velvonor.boletos.util.FormatterHelper;

import java.math.BigDecimal;

public class Banrisul extends BancoAbstract{

    
    /**
     * Replacement text for each & in the beneficiary and payer names written into the report.
     */
    private static final String AMP = "&amp;";

    @Override
    protected String getComposicaoCampoLivreCodigoBarras(Boleto boleto) {
        // Free field layout: the digits 2 and 1, the agency as stored, the account minus its first
        // two characters left-padded with zeros to 7, the nosso número as stored (not padded here,
        // unlike montarNossoNumero), then 40 and the two check digits.
        StringBuilder cb = new StringBuilder();
        cb.append("2");
        cb.append("1");
        cb.append(boleto.getBanco().getAgencia());
        String cc = boleto.getBanco().getContaCorrente();
        // substring(2) needs an account of at least two characters, otherwise it throws
        // StringIndexOutOfBoundsException.
        cb.append(FormatterHelper.preencherZeroEsquerda(cc.substring(2, cc.length()), 7));
        cb.append(boleto.getBanco().getNossoNumero());
        cb.append("40");
        // The mod-10 digit must be appended before the mod-11 step, because the mod-11 sum runs
        // over it.
        cb.append(this.calcularDvModulo10CampoLivre(cb.toString()));
        String dvs = this.calcularDvModulo11CampoLivre(cb.toString());
        // The last character is the provisional mod-10 digit. It is swapped for the two returned
        // characters, since a mod-11 remainder of 1 may have raised it.
        cb.replace(cb.length() - 1, cb.length(), dvs);
        return cb.toString();
    }
    
    /**
     * Mod-10 digit with weights 2,1,2,1... from the rightmost digit; two-digit products add their
     * digits. Example: for 12, 2*2=4 and 1*1=1 sum to 5, so the digit is 10-5=5. A sum ending in 0
     * gives 0.
     */
    private String calcularDvModulo10CampoLivre(String campo){
    	int peso = 2;
        int soma = 0;
        int multi = 0;
        for(int i = campo.length(); i > 0; i--){
            multi = (Integer.parseInt(campo.substring(i - 1, i)) * peso);
            if(multi > 9){
                String s = String.valueOf(multi);
                soma += Integer.parseInt(s.substring(0,1)) + Integer.parseInt(s.substring(1,2));
            }else{
                soma += multi;
            }
            // ++peso turns 2 into 3, which resets to 1, and turns 1 into 2, so the weights
            // alternate.
            if(++peso > 2){
                peso = 1;
            }
        }         
        soma = 10 - (soma % 10);
        if(soma == 10){
            soma = 0;
        }
        return String.valueOf(soma);
    }
    
    /**
     * Mod-11 digit over the free field plus its mod-10 digit. Weights cycle 2..7 from the right.
     * Remainder 1 adds one to the mod-10 digit (9 becomes 0) and recomputes; remainder 0 gives 0.
     * Returns the possibly adjusted mod-10 digit followed by the mod-11 digit.
     */
    private String calcularDvModulo11CampoLivre(String campo){
        int peso = 2;
        int soma = 0;
        for(int i = campo.length(); i > 0; i--){            
            soma += (Integer.parseInt(campo.substring(i - 1, i)) * peso);
            if(++peso > 7){
                peso = 2;
            }
        }        
        soma %= 11;
        String dv10 = campo.substring(campo.length() - 1);
        if(soma == 1){
            campo = campo.substring(0, campo.length() - 1);
            // The shortened field plus the raised digit is summed again, so the returned pair
            // carries the raised mod-10 digit.
            return calcularDvModulo11CampoLivre(campo + ((Integer.parseInt(dv10) + 1) % 10));
        }
        // Example: field 05 sums 5*2 + 0*3 = 10, remainder 10, digit 11-10=1, so 51 is returned.
        soma = 11 - soma;        
        // Only remainder 0 reaches 11 here, and it becomes 0.
        if(soma > 9){
            soma = 0;
        }        
        return dv10 + soma;
    }

    @Override
    public String calcularDvCodigoDeBarras(String codigoBarras) {
    	// Weights run 4,3,2 and then 9 down to 2 repeatedly over the first 43 digits. After the
    	// first three, five full 9..2 cycles fill the rest, so the 43rd digit gets weight 2. The
    	// input must hold at least 43 digits and no check digit yet.
    	int peso = 4;
        int soma = 0;
        for(int i = 1; i <= 43; i++){            
            soma += (Integer.parseInt(codigoBarras.substring(i - 1, i)) * peso);
            if(--peso < 2){
                peso = 9;
            }
        }        
        soma %= 11;
        soma = 11 - soma;        
        // Remainder 0 gives 11 and remainder 1 gives 10; both are mapped to 1.
        if(soma == 0 || soma > 9){
            soma = 1;
        }        
        // The digit is inserted as the fifth character, so the result is one character longer than
        // the input.
        return new StringBuilder(codigoBarras.substring(0, 4)).append(soma).append(codigoBarras.substring(4, codigoBarras.length())).toString();
    }

    @Override
    public String calcularDvCampos(String campo) {
        // The starting weight depends on the length, so that for 9 or 10 digits the rightmost
        // digit gets weight 2. For 9 digits the weights are 2,1,...,2; for 10 digits they are
        // 1,2,...,2.
        int peso = 11 - campo.length();
        int soma = 0;
        int multi = 0;
        for(int i = 1; i <= campo.length(); i++){
            multi = (Integer.parseInt(campo.substring(i - 1, i)) * peso);
            if(multi > 9){
                String s = String.valueOf(multi);
                soma += Integer.parseInt(s.substring(0,1)) + Integer.parseInt(s.substring(1,2));
            }else{
                soma += multi;
            }
            // From 2, --peso gives 1 and is kept; from 1 it gives 0, which resets to 2.
            if(--peso < 1){
                peso = 2;
            }
        }        
        soma = 10 - (soma % 10);
        if(soma == 10){
            soma = 0;
        }        
        // Returns the field with its digit appended, not the digit alone.
        return new StringBuilder(campo).append(soma).toString();
    }
    
    public String calcularDvNossoNumero(String nossoNumero) {
    	// Weights alternate 1,2 from the left, so an 8-digit number gets weight 2 on its last
    	// digit. Subtracting 9 from a product over 9 equals adding its two digits.
    	int peso = 1;
        int soma = 0;
        int multi = 0;
        for(int i = 1; i <= nossoNumero.length(); i++){
            multi = (Integer.parseInt(nossoNumero.substring(i - 1, i)) * peso);
            if(multi > 9){
                multi -= 9;
            }
            soma += multi;
            if(--peso < 1){
                peso = 2;
            }
        }        
        soma = 10 - (soma % 10);
        if(soma == 10){
            soma = 0;
        }        
        nossoNumero = new StringBuilder(nossoNumero).append(String.valueOf(soma)).toString();
        // Returns only the two check digits, not the number. Example: 00000001 gives mod-10 digit
        // 10-2=8. Then 000000018 sums 1*3+8*2=19, remainder 8, digit 3, so the result is 83.
        return calcularDvNossoNumeroModulo11(nossoNumero);        
    } 
    
    private String calcularDvNossoNumeroModulo11(String nossoNumero){
    	// For nine digits the weights are 4,3,2,7,6,5,4,3,2 from the left, the same as a 2..7
    	// cycle from the right. The result is the last input digit followed by the mod-11 digit.
    	int peso = 4;
        int soma = 0;
        for(int i = 1; i <= nossoNumero.length(); i++){            
            soma += (Integer.parseInt(nossoNumero.substring(i - 1, i)) * peso);
            if(--peso < 2){
                peso = 7;
            }
        }        
        soma %= 11;
        soma = 11 - soma;        
        // Remainder 0 makes the mod-11 digit 0.
        if(soma == 11){
            return new StringBuilder(nossoNumero.substring(nossoNumero.length() - 1, nossoNumero.length())).append("0").toString();
        }else if(soma == 10){
            // Resto 1: ajusta o digito do modulo 10 e recalcula
            if(nossoNumero.substring(nossoNumero.length() - 1, nossoNumero.length()).equals("9")){
                nossoNumero = nossoNumero.substring(0, nossoNumero.length() - 1);
                return calcularDvNossoNumeroModulo11(new StringBuilder(nossoNumero).append(0).toString());
            }
            // Any other mod-10 digit is raised by one and the whole sum is recomputed.
            int n = Integer.parseInt(nossoNumero.substring(nossoNumero.length() - 1, nossoNumero.length()));
            nossoNumero = nossoNumero.substring(0, nossoNumero.length() - 1);
            return calcularDvNossoNumeroModulo11(new StringBuilder(nossoNumero).append(n + 1).toString());
        }
        return new StringBuilder(nossoNumero.substring(nossoNumero.length() - 1, nossoNumero.length())).append(soma).toString();        
    }

    public String montarNossoNumero(Boleto boleto) {
        // Pads to 8 digits and appends both check digits. Example: 1 becomes 0000000183.
        String nn = FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getNossoNumero(), 8);
        return new StringBuilder(nn).append(calcularDvNossoNumero(nn)).toString();
    }

    public String montarNossoNumeroFormatado(Boleto boleto) {
        String nn = FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getNossoNumero(), 8);
        // Same digits as montarNossoNumero, with a dot before the check pair, for example
        // 00000001.83.
        return new StringBuilder(nn).append(".").append(calcularDvNossoNumero(nn)).toString();
    }

    /**
     * Takes the raw number instead of a Boleto; the output matches the Boleto overload.
     */
    public String montarNossoNumeroFormatado(String nossoNumero) {
        String nn = FormatterHelper.preencherZeroEsquerda(nossoNumero, 8);
        return new StringBuilder(nn).append(".").append(calcularDvNossoNumero(nn)).toString();
    }

    @Override
    public BoletoRelatorio montarBoletoRelatorio(Boleto boleto) {
        // Receipt fields are filled first, then the payment-slip fields, all from the same Boleto.
        // Both halves show the same digitable line, due date, agency/account text and nosso
        // número.
        BoletoRelatorio relatorio = new BoletoRelatorio();
        // The bank code is printed with the fixed suffix -8.
        relatorio.setReciboCodigoBanco(new StringBuilder(String.valueOf(boleto.getBanco().getCodigoBanco())).append("-8").toString());
        relatorio.setReciboLinhaDigitavel(boleto.getLinhaDigitavel());
        // Each & in the name becomes &amp; through AMP. The address parts are appended unchanged,
        // and a null part appears as the text null.
        relatorio.setReciboCedente(new StringBuilder(boleto.getCedente().getNomeBeneficiario().replaceAll("&", AMP)).append(" - ")
                .append(boleto.getCedente().getEndereco().getLogradouro()).append(" nº ")
                .append(boleto.getCedente().getEndereco().getNumero()).append(", ")
                .append(boleto.getCedente().getEndereco().getBairro()).append(" CEP: ")
                .append(boleto.getCedente().getEndereco().getCep()).append(" - ")
                .append(boleto.getCedente().getEndereco().getCidade()).append("/")
                .append(boleto.getCedente().getEndereco().getUf()).toString());
        // Agency, a dot, the account minus its first two characters padded to 7 as in the free
        // field, then a dash and the agreement digit.
        relatorio.setReciboAgenciaCodigoCedente(new StringBuilder(String.valueOf(boleto.getBanco().getAgencia())).append(".")
                .append(FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getContaCorrente().substring(2, boleto.getBanco().getContaCorrente().length()), 7))
                .append("-").append(boleto.getBanco().getDigitoNumeroConvenio()).toString());
        relatorio.setReciboEspecie("REAL");
        relatorio.setReciboNossoNumero(montarNossoNumeroFormatado(boleto));
        relatorio.setReciboNumeroDocumento(boleto.getNumeroDocumento());
        relatorio.setReciboCpfCnpj(FormatterHelper.formatarCpfCnpj(boleto.getCedente().getDocumento()));
        relatorio.setReciboDataVencimento(FormatterHelper.parseDateToString(boleto.getDataVencimento()));
        // The value is rounded to two decimal places and prefixed with R$.
        relatorio.setReciboValorBoleto(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorBoleto())));
        relatorio.setReciboSacado(new StringBuilder(boleto.getSacado().getNome().replaceAll("&", AMP)).append(boleto.getSacado().isCpf() ? " - CPF: " : " - CNPJ: ")
                .append(FormatterHelper.formatarCpfCnpj(boleto.getSacado().getDocumento())).toString());
        relatorio.setReciboInstrucaoAoSacado("SAC BANRISUL: 0800 646 1515 / OUVIDORIA: 0800 644 2200");
        relatorio.setReciboParcelaAtual(String.valueOf(boleto.getParcelaAtual()));
        relatorio.setReciboParcelaTotal(String.valueOf(boleto.getParcelaTotal()));
        
        relatorio.setFichaCompensacaoCodigoBanco(new StringBuilder(String.valueOf(boleto.getBanco().getCodigoBanco())).append("-8").toString());
        relatorio.setFichaCompensacaoLinhaDigitavel(boleto.getLinhaDigitavel());
        relatorio.setFichaCompensacaoDataVencimento(FormatterHelper.parseDateToString(boleto.getDataVencimento()));
        relatorio.setFichaCompensacaoDataDocumento(FormatterHelper.parseDateToString(boleto.getDataDocumento()));
        relatorio.setFichaCompensacaoDataProcessamento(FormatterHelper.parseDateToString(boleto.getDataProcessamento()));
        relatorio.setFichaCompensacaoLocalPagamento(boleto.getLocal());
        relatorio.setFichaCompensacaoCedente(new StringBuilder(boleto.getCedente().getNomeBeneficiario().replaceAll("&", AMP)).append(" - CNPJ: ").append(FormatterHelper.formatarCpfCnpj(boleto.getCedente().getDocumento())).toString());
        relatorio.setFichaCompensacaoAgenciaCodigoCedente(new StringBuilder(String.valueOf(boleto.getBanco().getAgencia())).append(".").append(FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getContaCorrente().substring(2, boleto.getBanco().getContaCorrente().length()), 7)).append("-").append(boleto.getBanco().getDigitoNumeroConvenio()).toString());
        relatorio.setFichaCompensacaoNumeroDocumento(boleto.getNumeroDocumento());
        relatorio.setFichaCompensacaoEspecieDocumento("DM");
        relatorio.setFichaCompensacaoAceite(boleto.isAceite() ? "S" : "N");
        relatorio.setFichaCompensacaoNossoNumero(montarNossoNumeroFormatado(boleto));
        // The carteira is shown as carteira-variation only when the variation is non-null and
        // non-empty.
        if(boleto.getBanco().getVariacaoCarteira() != null && !boleto.getBanco().getVariacaoCarteira().equals("")) {
        	relatorio.setFichaCompensacaoCarteira(new StringBuilder(String.valueOf(boleto.getBanco().getCarteira())).append("-").append(boleto.getBanco().getVariacaoCarteira()).toString());
        }else {
        	relatorio.setFichaCompensacaoCarteira(boleto.getBanco().getCarteira());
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
        // Discount, deduction, fine and surcharge fields are set only for non-null positive
        // values; otherwise they are left unset.
        if(boleto.getValorDescontos() != null && boleto.getValorDescontos().compareTo(BigDecimal.ZERO) > 0) {
        	relatorio.setFichaCompensacaoValorDescontos(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorDescontos())));
        }
        if(boleto.getValorDeducoes() != null && boleto.getValorDeducoes().compareTo(BigDecimal.ZERO) > 0) {
        	relatorio.setFichaCompensacaoValorDeducoes(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorDeducoes())));
        }
        if(boleto.getValorMulta() != null && boleto.getValorMulta().compareTo(BigDecimal.ZERO) > 0) {
        	relatorio.setFichaCompensacaoValorMulta(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorMulta())));
        }
        if(boleto.getValorAcrescimos() != null && boleto.getValorAcrescimos().compareTo(BigDecimal.ZERO) > 0) {
        	relatorio.setFichaCompensacaoValorAcrescimos(FormatterHelper.parseBigDecimalToString("R$ ", FormatterHelper.arredondarDuasCasas(boleto.getValorAcrescimos())));
        }
        // The CPF or CNPJ label is chosen by isCpf.
        relatorio.setFichaCompensacaoSacadoLinha1(new StringBuilder(boleto.getSacado().getNome().replaceAll("&", AMP)).append(boleto.getSacado().isCpf() ? " - CPF: " : " - CNPJ: ").append(FormatterHelper.formatarCpfCnpj(boleto.getSacado().getDocumento())).toString());
        // String.valueOf turns a null street into the text null instead of throwing.
        relatorio.setFichaCompensacaoSacadoLinha2(new StringBuilder(String.valueOf(boleto.getSacado().getEndereco().getLogradouro())).append(" nº ").append(boleto.getSacado().getEndereco().getNumero()).append(" CEP: ").append(boleto.getSacado().getEndereco().getCep()).toString());
        relatorio.setFichaCompensacaoSacadoLinha3(new StringBuilder(String.valueOf(boleto.getSacado().getEndereco().getBairro())).append(" - ").append(boleto.getSacado().getEndereco().getCidade()).append("/").append(boleto.getSacado().getEndereco().getUf()).toString());
        relatorio.setFichaCompensacaoCodigoDeBarras(boleto.getCodigoDeBarras());
        return relatorio;
    }

}
