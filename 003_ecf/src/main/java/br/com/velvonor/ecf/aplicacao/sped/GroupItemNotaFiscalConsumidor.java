/*
 * Totals the monetary fields of a list of consumer-invoice items into a new map covering all nine
 * keys of its enum. ICMS, ST and IPI fields count as zero when null. After the loop, the
 * reduced-base value is derived from two of the sums.
 */
package br.com.velvonor.ecf.aplicacao.sped;

import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class GroupItemNotaFiscalConsumidor {

	public static enum TotaisItemNotaFiscalConsumidor {
		VALOR_OPERACAO, VALOR_BC_ICMS, VALOR_ICMS, VALOR_BC_ICMS_ST, VALOR_ICMS_ST, VALOR_RED_BC, VALOR_IPI, VALOR_ITEM, VALOR_DESCONTO
	}

	public static Map<TotaisItemNotaFiscalConsumidor, BigDecimal> totalizarItens(List<ItemNotaFiscalConsumidor> items) {
		Map<TotaisItemNotaFiscalConsumidor, BigDecimal> totais = Maps.newHashMap();

		BigDecimal valorOperacao = BigDecimal.ZERO;
		BigDecimal valorBcIcms = BigDecimal.ZERO;
		BigDecimal valorIcms = BigDecimal.ZERO;
		BigDecimal valorBcIcmsST = BigDecimal.ZERO;
		BigDecimal valorIcmsSt = BigDecimal.ZERO;
		BigDecimal valorRedBc = BigDecimal.ZERO;
		BigDecimal valorIPI = BigDecimal.ZERO;
		BigDecimal valorItem = BigDecimal.ZERO;
		BigDecimal desconto = BigDecimal.ZERO;

		// An empty list leaves all nine entries at zero. Total, calculated total and discount are
		// added with no null check, so a null in any of them throws NullPointerException.
		for (ItemNotaFiscalConsumidor item : items) {
			// The operation value takes the gross item total with no discount subtracted, while
			// the discount is accumulated separately into desconto.
			valorOperacao = valorOperacao.add(item.getValorTotal());
			valorBcIcms = valorBcIcms.add(item.getBaseCalcIcms() == null ? BigDecimal.ZERO : item.getBaseCalcIcms());
			valorIcms = valorIcms.add(item.getValorIcms() == null ? BigDecimal.ZERO : item.getValorIcms());
			valorBcIcmsST = valorBcIcmsST.add(item.getValorBCST() == null ? BigDecimal.ZERO : item.getValorBCST());
			valorIcmsSt = valorIcmsSt.add(item.getValorIcmsST() == null ? BigDecimal.ZERO : item.getValorIcmsST());
			valorIPI = valorIPI.add(item.getValorIpi() == null ? BigDecimal.ZERO : item.getValorIpi());
			valorItem = valorItem.add(item.getValorTotalCalculado());
			desconto = desconto.add(item.getValorDesconto());
		}

		// Calculated total minus ICMS base, floored at zero: 80 and 60 give 20, while 80 and 90
		// give 0.
		valorRedBc = valorItem.subtract(valorBcIcms);
		if (valorRedBc.compareTo(BigDecimal.ZERO) < 0)
			valorRedBc = BigDecimal.ZERO;
		
		// Every key gets an entry, including both ST sums, and the map is a new HashMap created on
		// each call.
		totais.put(TotaisItemNotaFiscalConsumidor.VALOR_OPERACAO, valorOperacao);
		totais.put(TotaisItemNotaFiscalConsumidor.VALOR_BC_ICMS, valorBcIcms);
		totais.put(TotaisItemNotaFiscalConsumidor.VALOR_ICMS, valorIcms);
		totais.put(TotaisItemNotaFiscalConsumidor.VALOR_BC_ICMS_ST, valorBcIcmsST);
		totais.put(TotaisItemNotaFiscalConsumidor.VALOR_ICMS_ST, valorIcmsSt);
		totais.put(TotaisItemNotaFiscalConsumidor.VALOR_RED_BC, valorRedBc);
		totais.put(TotaisItemNotaFiscalConsumidor.VALOR_IPI, valorIPI);
		totais.put(TotaisItemNotaFiscalConsumidor.VALOR_ITEM, valorItem);
		totais.put(TotaisItemNotaFiscalConsumidor.VALOR_DESCONTO, desconto);
		
		return totais;
	}
}
