/*
 * Read-only view of a record's ICMS and ICMS-ST values, its direction and its CFOP code.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal;

import java.math.BigDecimal;

public interface RegistroApuracaoSped {

	public BigDecimal getValorIcms();

	public BigDecimal getValorIcmsST();

	public boolean isSaida();

	public String getCfop();

}
