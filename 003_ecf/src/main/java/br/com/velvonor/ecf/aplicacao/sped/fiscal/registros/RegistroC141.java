/*
 * Builds one line for a single payment installment, made of its number, its due date and its
 * value. The date is formatted day-month-year and the value with two decimals, both by inherited
 * Registro helpers.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.ParcelaPagamentoDocumentoFiscal;

import java.math.BigDecimal;
import java.util.Date;

public class RegistroC141 extends Registro {

    private final ParcelaPagamentoDocumentoFiscal pc;

    public RegistroC141(ParcelaPagamentoDocumentoFiscal pc) {
        this.pc = pc;
    }

    public int getNumeroParcela() {
        return pc.getNumeroParcela();
    }

    public Date getDataVencimento() {
        return pc.getDataVencimento();
    }

    public BigDecimal getValorParcela() {
        return pc.getValor();
    }

    @Override
    public String getLinha() {
        append(getRegistro());//REG
        // An int, so the number can never be null here.
        append(getNumeroParcela());
        append(formatarDiaMesAno(getDataVencimento()));
        // A null installment value reaches the formatter as is.
        append(formatarValorDuasCasas(getValorParcela()));
        return getLinhaResultado().toString();
    }
}
