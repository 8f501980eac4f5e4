/*
 * Minimal sale view: emission date, document total and a settable discount-authorized flag.
 */
package br.com.velvonor.ecf.aplicacao.interfaces;

import java.math.BigDecimal;
import java.util.Date;

public interface IVenda {
	
	Date getDataEmissao();
	BigDecimal getValorTotalDocumento();
	
	boolean isDescontoAutorizado();
	void setDescontoAutorizado(boolean descontoAutorizado);
	
}
