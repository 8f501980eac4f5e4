/*
 * Totals the monetary fields of a list of fiscal-document items into a new map covering all nine
 * keys of its enum. ICMS, ST and IPI fields count as zero when null. After the loop, the
 * reduced-base value is derived from the calculated item total and the ICMS base.
 */
package br.com.velvonor.ecf.aplicacao.sped;

import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.ItemDocumentoFiscal;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class GroupItemDocumentoFiscal {

	public static enum TotaisItemDocumentoFiscal {
		VALOR_OPERACAO, VALOR_BC_ICMS, VALOR_ICMS, VALOR_BC_ICMS_ST, VALOR_ICMS_ST, VALOR_RED_BC, VALOR_IPI, VALOR_ITEM, VALOR_DESCONTO
	}

	public static Map<TotaisItemDocumentoFiscal, BigDecimal> totalizarItens(List<ItemDocumentoFiscal> items) {
		Map<TotaisItemDocumentoFiscal, BigDecimal> totais = Maps.newHashMap();

		BigDecimal valorOperacao = BigDecimal.ZERO;
		BigDecimal valorBcIcms = BigDecimal.ZERO;
		BigDecimal valorIcms = BigDecimal.ZERO;
		BigDecimal valorBcIcmsST = BigDecimal.ZERO;
		BigDecimal valorIcmsSt = BigDecimal.ZERO;
		BigDecimal valorRedBc = BigDecimal.ZERO;
		BigDecimal valorIPI = BigDecimal.ZERO;
		BigDecimal valorItem = BigDecimal.ZERO;
		BigDecimal desconto = BigDecimal.ZERO;

		// getValorTotal, getValorTotalCalculado and getValorDesconto are added with no null check,
		// so a null in any of them throws NullPointerException. An empty list yields zero for
		// every key.
		for (ItemDocumentoFiscal item : items) {
			valorOperacao = valorOperacao.add(item.getValorTotal());
			valorBcIcms = valorBcIcms.add(item.getValorBCIcms() == null ? BigDecimal.ZERO : item.getValorBCIcms());
			valorIcms = valorIcms.add(item.getValorIcms() == null ? BigDecimal.ZERO : item.getValorIcms());
			// The ST base and ST value follow the same rule of counting null as zero, and they
			// fill the two ST keys.
			valorBcIcmsST = valorBcIcmsST.add(item.getValorBCIcmsSt() == null ? BigDecimal.ZERO : item.getValorBCIcmsSt());
			valorIcmsSt = valorIcmsSt.add(item.getValorIcmsST() == null ? BigDecimal.ZERO : item.getValorIcmsST());
			valorIPI = valorIPI.add(item.getValorIpi() == null ? BigDecimal.ZERO : item.getValorIpi());
			valorItem = valorItem.add(item.getValorTotalCalculado());
			desconto = desconto.add(item.getValorDesconto());
		}

		// Any excess of calculated total over the ICMS base counts as reduced base. Totals of 200
		// and 150 give 50, and a base above the total floors the result at 0.
		valorRedBc = valorItem.subtract(valorBcIcms);
		if (valorRedBc.compareTo(BigDecimal.ZERO) < 0)
			valorRedBc = BigDecimal.ZERO;
		
		// Each call builds its own HashMap, which is handed to the caller with nothing else
		// holding it.
		totais.put(TotaisItemDocumentoFiscal.VALOR_OPERACAO, valorOperacao);
		totais.put(TotaisItemDocumentoFiscal.VALOR_BC_ICMS, valorBcIcms);
		totais.put(TotaisItemDocumentoFiscal.VALOR_ICMS, valorIcms);
		totais.put(TotaisItemDocumentoFiscal.VALOR_BC_ICMS_ST, valorBcIcmsST);
		totais.put(TotaisItemDocumentoFiscal.VALOR_ICMS_ST, valorIcmsSt);
		totais.put(TotaisItemDocumentoFiscal.VALOR_RED_BC, valorRedBc);
		totais.put(TotaisItemDocumentoFiscal.VALOR_IPI, valorIPI);
		totais.put(TotaisItemDocumentoFiscal.VALOR_ITEM, valorItem);
		totais.put(TotaisItemDocumentoFiscal.VALOR_DESCONTO, desconto);
		
		return totais;
	}
}
