/*
 * Holds a fine setting as a coded fine type, a date and one BigDecimal value, filled by the
 * three-argument constructor or by the setters after the no-argument one. Nothing is checked or
 * copied, so the Date stays shared with the caller. Movimentacao treats any non-null Multa as
 * needing the extra segment, whatever these fields hold.
 */
package br.com.velvonor.remessaRetorno.common;

import br.com.velvonor.remessaRetorno.common.enums.CodigoMultaEnum;

import java.math.BigDecimal;
import java.util.Date;

public class Multa {
        
    private CodigoMultaEnum codigoMulta;
    private Date dataMulta;
    private BigDecimal valorPercentualMulta;
    
    public Multa() {
        super();
    }

    public Multa(CodigoMultaEnum codigoMulta, Date dataMulta, BigDecimal valorPercentualMulta) {
        super();
        this.codigoMulta = codigoMulta;
        this.dataMulta = dataMulta;
        this.valorPercentualMulta = valorPercentualMulta;
    }

    public CodigoMultaEnum getCodigoMulta() {
        return codigoMulta;
    }

    public void setCodigoMulta(CodigoMultaEnum codigoMulta) {
        this.codigoMulta = codigoMulta;
    }

    public Date getDataMulta() {
        return dataMulta;
    }

    public void setDataMulta(Date dataMulta) {
        this.dataMulta = dataMulta;
    }

    public BigDecimal getValorPercentualMulta() {
        return valorPercentualMulta;
    }

    public void setValorPercentualMulta(BigDecimal valorPercentualMulta) {
        this.valorPercentualMulta = valorPercentualMulta;
    }
}
