/*
 * Defines an installment as number, due date and value, the same three fields that
 * setParcelasPagamento copies into parcel entities.
 */
package br.com.velvonor.ecf.dominio.modelo.movimentacao;

import java.math.BigDecimal;
import java.util.Date;

public interface IParcelaPagamento {
	public Integer getNumeroParcela();

	public Date getDataVencimento();

	public BigDecimal getValor();

	public void setNumeroParcela(Integer numeroParcela);

	public void setDataVencimento(Date dataVencimento);

	public void setValor(BigDecimal valor);
}
