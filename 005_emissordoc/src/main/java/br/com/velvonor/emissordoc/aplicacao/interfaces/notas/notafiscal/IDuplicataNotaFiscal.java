/*
 * One billing installment of a note: installment number, duplicate number, due date and amount.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal;

import java.math.BigDecimal;
import java.util.Date;

public interface IDuplicataNotaFiscal {
    Integer getNumeroParcela();

    Long getNumeroDuplicata();

    Date getDataVencimento();

    BigDecimal getValor();
}
