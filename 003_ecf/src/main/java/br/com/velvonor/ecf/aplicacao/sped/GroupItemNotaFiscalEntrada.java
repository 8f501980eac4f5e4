/*
 * Totals the monetary fields of a list of incoming-invoice items into a new map covering all nine
 * keys of its enum. Tax fields count as zero when null. After the loop, the reduced-base value is
 * derived from the item total and the ICMS base.
 */
package br.com.velvonor.ecf.aplicacao.sped;

import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class GroupItemNotaFiscalEntrada {

	public static enum TotaisItemNotaFiscalEntrada {
		VALOR_OPERACAO, VALOR_BC_ICMS, VALOR_ICMS, VALOR_BC_ICMS_ST, VALOR_ICMS_ST, VALOR_RED_BC, VALOR_IPI, VALOR_ITEM, VALOR_DESCONTO
	}

	public static Map<TotaisItemNotaFiscalEntrada, BigDecimal> totalizarItens(List<ItemNotaFiscalEntrada> items) {
		Map<TotaisItemNotaFiscalEntrada, BigDecimal> totais = Maps.newHashMap();

		BigDecimal valorOperacao = BigDecimal.ZERO;
		BigDecimal valorBcIcms = BigDecimal.ZERO;
		BigDecimal valorIcms = BigDecimal.ZERO;
		BigDecimal valorBcIcmsST = BigDecimal.ZERO;
		BigDecimal valorIcmsSt = BigDecimal.ZERO;
		BigDecimal valorRedBc = BigDecimal.ZERO;
		BigDecimal valorIPI = BigDecimal.ZERO;
		BigDecimal valorItem = BigDecimal.ZERO;
		BigDecimal desconto = BigDecimal.ZERO;

		// getValorTotal and getValorDesconto are added with no null check, so a null in either
		// throws NullPointerException. An empty list yields zero everywhere.
		for (ItemNotaFiscalEntrada item : items) {
			valorOperacao = valorOperacao.add(item.getValorTotal());
			valorBcIcms = valorBcIcms.add(item.getValorBCIcms() == null ? BigDecimal.ZERO : item.getValorBCIcms());
			valorIcms = valorIcms.add(item.getValorIcms() == null ? BigDecimal.ZERO : item.getValorIcms());
			valorBcIcmsST = valorBcIcmsST.add(item.getValorBCIcmsSt() == null ? BigDecimal.ZERO : item.getValorBCIcmsSt());
			valorIcmsSt = valorIcmsSt.add(item.getValorIcmsSt() == null ? BigDecimal.ZERO : item.getValorIcmsSt());
			valorIPI = valorIPI.add(item.getValorIpi() == null ? BigDecimal.ZERO : item.getValorIpi());
			// The item sum reads getValorTotal, the same value added into valorOperacao, so
			// VALOR_ITEM and VALOR_OPERACAO always come out equal.
			valorItem = valorItem.add(item.getValorTotal());
			desconto = desconto.add(item.getValorDesconto());
		}

		// Because valorItem is the plain total here, an item total of 100 with an ICMS base of 60
		// gives 40. A base of 110 floors the result at 0.
		valorRedBc = valorItem.subtract(valorBcIcms);
		if (valorRedBc.compareTo(BigDecimal.ZERO) < 0)
			valorRedBc = BigDecimal.ZERO;
		
		totais.put(TotaisItemNotaFiscalEntrada.VALOR_OPERACAO, valorOperacao);
		totais.put(TotaisItemNotaFiscalEntrada.VALOR_BC_ICMS, valorBcIcms);
		totais.put(TotaisItemNotaFiscalEntrada.VALOR_ICMS, valorIcms);
		totais.put(TotaisItemNotaFiscalEntrada.VALOR_BC_ICMS_ST, valorBcIcmsST);
		totais.put(TotaisItemNotaFiscalEntrada.VALOR_ICMS_ST, valorIcmsSt);
		totais.put(TotaisItemNotaFiscalEntrada.VALOR_RED_BC, valorRedBc);
		totais.put(TotaisItemNotaFiscalEntrada.VALOR_IPI, valorIPI);
		totais.put(TotaisItemNotaFiscalEntrada.VALOR_ITEM, valorItem);
		totais.put(TotaisItemNotaFiscalEntrada.VALOR_DESCONTO, desconto);
		
		return totais;
	}
}
