/*
 * Totals the monetary fields of a list of NF-e items into a new map covering all nine keys of its
 * enum. The operation value is net of each item's discount, and tax fields count as zero when
 * null. After the loop, the reduced-base value is derived from the calculated total and the ICMS
 * base.
 */
package br.com.velvonor.ecf.aplicacao.sped;

import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class GroupItemNotaFiscal {

	public static enum TotaisItemNotaFiscal {
		VALOR_OPERACAO, VALOR_BC_ICMS, VALOR_ICMS, VALOR_BC_ICMS_ST, VALOR_ICMS_ST, VALOR_RED_BC, VALOR_IPI, VALOR_ITEM, VALOR_DESCONTO
	}

	public static Map<TotaisItemNotaFiscal, BigDecimal> totalizarItens(List<ItemNotaFiscal> items) {
		Map<TotaisItemNotaFiscal, BigDecimal> totais = Maps.newHashMap();

		BigDecimal valorOperacao = BigDecimal.ZERO;
		BigDecimal valorBcIcms = BigDecimal.ZERO;
		BigDecimal valorIcms = BigDecimal.ZERO;
		BigDecimal valorBcIcmsST = BigDecimal.ZERO;
		BigDecimal valorIcmsSt = BigDecimal.ZERO;
		BigDecimal valorRedBc = BigDecimal.ZERO;
		BigDecimal valorIPI = BigDecimal.ZERO;
		BigDecimal valorItem = BigDecimal.ZERO;
		BigDecimal desconto = BigDecimal.ZERO;

		for (ItemNotaFiscal item : items) {
			// Each item adds its total minus its discount, so a total of 50 with a discount of 5
			// adds 45. The discount is also summed on its own below, so VALOR_OPERACAO plus
			// VALOR_DESCONTO equals the gross total of all items.
			valorOperacao = valorOperacao.add(item.getValorTotal().subtract(item.getValorDesconto()));
			valorBcIcms = valorBcIcms.add(item.getBaseCalcIcms() == null ? BigDecimal.ZERO : item.getBaseCalcIcms());
			valorIcms = valorIcms.add(item.getValorIcms() == null ? BigDecimal.ZERO : item.getValorIcms());
			valorBcIcmsST = valorBcIcmsST.add(item.getValorBCST() == null ? BigDecimal.ZERO : item.getValorBCST());
			valorIcmsSt = valorIcmsSt.add(item.getValorIcmsST() == null ? BigDecimal.ZERO : item.getValorIcmsST());
			valorIPI = valorIPI.add(item.getValorIpi() == null ? BigDecimal.ZERO : item.getValorIpi());
			// getValorTotalCalculado, like getValorTotal and getValorDesconto above, has no null
			// check, so a null throws NullPointerException.
			valorItem = valorItem.add(item.getValorTotalCalculado());
			desconto = desconto.add(item.getValorDesconto());
		}

		// Calculated total minus ICMS base, floored at zero: 100 and 70 give 30, while 100 and 130
		// give 0.
		valorRedBc = valorItem.subtract(valorBcIcms);
		if (valorRedBc.compareTo(BigDecimal.ZERO) < 0)
			valorRedBc = BigDecimal.ZERO;
				
		totais.put(TotaisItemNotaFiscal.VALOR_OPERACAO, valorOperacao);
		totais.put(TotaisItemNotaFiscal.VALOR_BC_ICMS, valorBcIcms);
		totais.put(TotaisItemNotaFiscal.VALOR_ICMS, valorIcms);
		totais.put(TotaisItemNotaFiscal.VALOR_BC_ICMS_ST, valorBcIcmsST);
		totais.put(TotaisItemNotaFiscal.VALOR_ICMS_ST, valorIcmsSt);
		totais.put(TotaisItemNotaFiscal.VALOR_RED_BC, valorRedBc);
		totais.put(TotaisItemNotaFiscal.VALOR_IPI, valorIPI);
		totais.put(TotaisItemNotaFiscal.VALOR_ITEM, valorItem);
		totais.put(TotaisItemNotaFiscal.VALOR_DESCONTO, desconto);
		
		return totais;
	}
}
