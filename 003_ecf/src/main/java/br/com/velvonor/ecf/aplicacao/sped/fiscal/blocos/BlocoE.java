/*
 * Builds fiscal block E, which assesses ICMS. It sums tax from the records that Bloco.findRegistro
 * returns for the codes C190, D190, D590 and C590, then appends E100, E110, E200, E210, E300 and
 * E310 in that order. adicionarRegistro first runs the two summing methods, which store their
 * totals in the instance fields. Only then does it read those fields to build E110, so the totals
 * reflect the records found at the moment of the call.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.blocos;

import br.com.velvonor.ecf.aplicacao.sped.abs.Bloco;
import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.RegistroApuracaoSped;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.RegistroE100;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.RegistroE110;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.RegistroE200;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.RegistroE210;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.RegistroE300;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.RegistroE310;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class BlocoE extends Bloco {

    private Empresa empresa;
    private Date dataInicial;
    private Date dataFinal;
    /**
     * Record codes whose entries feed every total here. Arrays.asList gives a fixed-size list, so
     * codes can be replaced but not added or removed.
     */
    private List<String> registros = Arrays.asList("C190", "D190", "D590", "C590");
    /**
     * Filled by getValorTotalDebitoIcms. Each field starts at zero and is overwritten, not
     * accumulated, on every run.
     */
    private BigDecimal valorTotalIcmsGeral = BigDecimal.ZERO;
    private BigDecimal valorTotalDebitosICMS = BigDecimal.ZERO;
    private BigDecimal valorTotalCreditoICMS = BigDecimal.ZERO;

    /**
     * The same three totals for ICMS ST, filled by getValoresIcmsSt.
     */
    private BigDecimal valorTotalIcmsGeralSt = BigDecimal.ZERO;
    private BigDecimal valorTotalDebitosIcmsSt = BigDecimal.ZERO;
    private BigDecimal valorTotalCreditoIcmsSt = BigDecimal.ZERO;

    /**
     * The period dates go to E100, E200 and E300, and the company to E200 and E300. Nothing is
     * summed until adicionarRegistro runs.
     */
    public BlocoE(Empresa empresa, Date dataInicial, Date dataFinal) {
        this.empresa = empresa;
        this.dataInicial = dataInicial;
        this.dataFinal = dataFinal;
    }

    @Override
    public void adicionarRegistro() throws IOException {
        // This must come before E110 is built, because E110 is handed the debit, general and
        // credit totals that this call stores.
        getValorTotalDebitoIcms();
        getValoresIcmsSt();
        addRegistro(new RegistroE100(dataInicial, dataFinal));
        addRegistro(new RegistroE110(getValorTotalDebitosICMS(), getValorTotalIcmsGeral(), getValorTotalCreditoICMS()));
        addRegistro(new RegistroE200(dataInicial, dataFinal, this.empresa));
        addRegistro(new RegistroE210());
        addRegistro(new RegistroE300(dataInicial, dataFinal, this.empresa));
        addRegistro(new RegistroE310());
    }

    /**
     * Casts each found record to RegistroApuracaoSped, so a record of any other type under these
     * codes throws ClassCastException. Example: an exit with ICMS 100 under CFOP 5102 and an entry
     * with ICMS 40 under CFOP 1605 give debits 100, credits 0 and a general total of 140.
     */
    private void getValorTotalDebitoIcms() {
        List<Registro> findRegistrosTotalDebitos = Bloco.findRegistro(this.registros);
        BigDecimal valorTotalDebitos = BigDecimal.ZERO;
        BigDecimal valorTotalCreditos = BigDecimal.ZERO;
        BigDecimal valorTotalICMS = BigDecimal.ZERO;

        // saídas somam débitos e entradas somam créditos, exceto os CFOPs 5605 e 1605
        for (Registro r : findRegistrosTotalDebitos) {
            RegistroApuracaoSped aux = (RegistroApuracaoSped) r;
            // getCfop must not return null, since equals is called on it. A null ICMS value is
            // left out of all three sums.
            if (aux.isSaida() && !aux.getCfop().equals("5605") && aux.getValorIcms() != null) {
                valorTotalDebitos = valorTotalDebitos.add(aux.getValorIcms());
            }
            if (!aux.isSaida() && !aux.getCfop().equals("1605") && aux.getValorIcms() != null) {
                valorTotalCreditos = valorTotalCreditos.add(aux.getValorIcms());
            }
            // The general total ignores direction and CFOP, so it includes the 5605 and 1605
            // values kept out of debits and credits.
            if (aux.getValorIcms() != null) {
                valorTotalICMS = valorTotalICMS.add(aux.getValorIcms());
            }
        }
        // Assigning instead of adding means a second call recomputes the totals rather than
        // doubling them.
        setValorTotalCreditoICMS(valorTotalCreditos);
        setValorTotalDebitosICMS(valorTotalDebitos);
        setValorTotalIcmsGeral(valorTotalICMS);
    }

    /**
     * Makes the same pass over getValorIcmsST. Only records with a non-null ST value count: exits
     * outside CFOP 5605 add to ST debits, and entries outside CFOP 1605 add to ST credits.
     */
    private void getValoresIcmsSt() {
        List<Registro> findRegistrosTotalDebitos = Bloco.findRegistro(this.registros);
        BigDecimal valorTotalDebitosSt = BigDecimal.ZERO;
        BigDecimal valorTotalCreditosSt = BigDecimal.ZERO;
        BigDecimal valorTotalIcmsSt = BigDecimal.ZERO;

        for (Registro r : findRegistrosTotalDebitos) {
            RegistroApuracaoSped aux = (RegistroApuracaoSped) r;
            if (aux.getValorIcmsST() != null) {
                if (aux.isSaida() && !aux.getCfop().equals("5605")) {
                    valorTotalDebitosSt = valorTotalDebitosSt.add(aux.getValorIcmsST());
                }
                if (!aux.isSaida() && !aux.getCfop().equals("1605")) {
                    valorTotalCreditosSt = valorTotalCreditosSt.add(aux.getValorIcmsST());
                }
                if (aux.getValorIcms() != null) {
                    valorTotalIcmsSt = valorTotalIcmsSt.add(aux.getValorIcmsST());
                }
            }
        }
        // Each ST field is replaced with the fresh sum, as in the plain ICMS totals.
        setValorTotalCreditoIcmsSt(valorTotalCreditosSt);
        setValorTotalDebitosIcmsSt(valorTotalDebitosSt);
        setValorTotalIcmsGeralSt(valorTotalIcmsSt);
    }

    public BigDecimal getValorTotalCreditoICMS() {
        return valorTotalCreditoICMS;
    }

    public void setValorTotalCreditoICMS(BigDecimal valorTotalCreditoICMS) {
        this.valorTotalCreditoICMS = valorTotalCreditoICMS;
    }

    public BigDecimal getValorTotalIcmsGeral() {
        return valorTotalIcmsGeral;
    }

    public void setValorTotalIcmsGeral(BigDecimal valorTotalIcmsGeral) {
        this.valorTotalIcmsGeral = valorTotalIcmsGeral;
    }

    public BigDecimal getValorTotalDebitosICMS() {
        return valorTotalDebitosICMS;
    }

    public void setValorTotalDebitosICMS(BigDecimal valorTotalDebitosICMS) {
        this.valorTotalDebitosICMS = valorTotalDebitosICMS;
    }

    public BigDecimal getValorTotalIcmsGeralSt() {
        return valorTotalIcmsGeralSt;
    }

    public void setValorTotalIcmsGeralSt(BigDecimal valorTotalIcmsGeralSt) {
        this.valorTotalIcmsGeralSt = valorTotalIcmsGeralSt;
    }

    public BigDecimal getValorTotalDebitosIcmsSt() {
        return valorTotalDebitosIcmsSt;
    }

    public void setValorTotalDebitosIcmsSt(BigDecimal valorTotalDebitosIcmsSt) {
        this.valorTotalDebitosIcmsSt = valorTotalDebitosIcmsSt;
    }

    public BigDecimal getValorTotalCreditoIcmsSt() {
        return valorTotalCreditoIcmsSt;
    }

    public void setValorTotalCreditoIcmsSt(BigDecimal valorTotalCreditoIcmsSt) {
        this.valorTotalCreditoIcmsSt = valorTotalCreditoIcmsSt;
    }

}
