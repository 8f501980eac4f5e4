/*
 * Sums the monetary fields of a list of coupon items into a new map keyed by a totals enum. Null
 * tax fields count as zero, and the reduced-base total is derived after the loop from two of the
 * sums.
 */
package br.com.velvonor.ecf.aplicacao.sped;

import br.com.velvonor.ecf.dominio.modelo.cfe.ItemCupomFiscal;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class GroupItemCupomFiscal {
	
	/**
	 * totalizarItens never puts VALOR_BC_ICMS_ST or VALOR_ICMS_ST, so get on those keys returns
	 * null.
	 */
	public static enum TotaisItemCupomFiscal {
		VALOR_OPERACAO, VALOR_BC_ICMS, VALOR_ICMS, VALOR_BC_ICMS_ST, VALOR_ICMS_ST, VALOR_RED_BC, VALOR_IPI, VALOR_ITEM, VALOR_DESCONTO
	}

	public static Map<TotaisItemCupomFiscal, BigDecimal> totalizarItens(List<ItemCupomFiscal> items) {
		Map<TotaisItemCupomFiscal, BigDecimal> totais = Maps.newHashMap();

		BigDecimal valorOperacao = BigDecimal.ZERO;
		BigDecimal valorBcIcms = BigDecimal.ZERO;
		BigDecimal valorIcms = BigDecimal.ZERO;
		BigDecimal valorRedBc = BigDecimal.ZERO;
		BigDecimal valorIPI = BigDecimal.ZERO;
		BigDecimal valorItem = BigDecimal.ZERO;
		BigDecimal desconto = BigDecimal.ZERO;

		// Total, calculated total and discount are added with no null check, so a null in any of
		// them throws NullPointerException. An empty list leaves every sum at zero.
		for (ItemCupomFiscal item : items) {
			valorOperacao = valorOperacao.add(item.getValorTotal());
			valorBcIcms = valorBcIcms.add(item.getBaseCalcIcms() == null ? BigDecimal.ZERO : item.getBaseCalcIcms());
			valorIcms = valorIcms.add(item.getValorIcms() == null ? BigDecimal.ZERO : item.getValorIcms());
			valorIPI = valorIPI.add(item.getValorIpi() == null ? BigDecimal.ZERO : item.getValorIpi());
			valorItem = valorItem.add(item.getValorTotalCalculado());
			desconto = desconto.add(item.getValorDesconto());
		}

		// This is the calculated total minus the ICMS base, floored at zero: sums of 100 and 80
		// give 20, while 100 and 120 give 0.
		valorRedBc = valorItem.subtract(valorBcIcms);
		if (valorRedBc.compareTo(BigDecimal.ZERO) < 0)
			valorRedBc = BigDecimal.ZERO;
		
		totais.put(TotaisItemCupomFiscal.VALOR_OPERACAO, valorOperacao);
		totais.put(TotaisItemCupomFiscal.VALOR_BC_ICMS, valorBcIcms);
		totais.put(TotaisItemCupomFiscal.VALOR_ICMS, valorIcms);
		totais.put(TotaisItemCupomFiscal.VALOR_RED_BC, valorRedBc);
		totais.put(TotaisItemCupomFiscal.VALOR_IPI, valorIPI);
		totais.put(TotaisItemCupomFiscal.VALOR_ITEM, valorItem);
		totais.put(TotaisItemCupomFiscal.VALOR_DESCONTO, desconto);
		
		return totais;
	}
}
