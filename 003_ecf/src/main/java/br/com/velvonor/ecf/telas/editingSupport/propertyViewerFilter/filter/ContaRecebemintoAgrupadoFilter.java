/*
 * Totals grouped ContaPagarReceber rows and appends one TotalizadorContaBaixarAgrupada row holding
 * the sums of valor, valor pago, desconto, juros and multa. Every input row is kept, and the
 * returned array is the input followed by the totals row. The loop casts each element, so the
 * input may hold only ContaPagarReceber objects.
 */
package br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter;

import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador.TotalizadorContaBaixarAgrupada;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ContaRecebemintoAgrupadoFilter extends ViewerFilter {
	
	/**
	 * Reused across calls: each run overwrites all five sums on this instance before appending it.
	 */
	private TotalizadorContaBaixarAgrupada totalizador = new TotalizadorContaBaixarAgrupada();
	
	@SuppressWarnings("rawtypes")
	@Override
	public Object[] filter(Viewer viewer, Object parent, Object[] elementosNaoFiltrados) {
		List<Object> itens = Lists.newArrayList(elementosNaoFiltrados);
		BigDecimal valorOriginal = BigDecimal.ZERO;
		BigDecimal valorPago  = BigDecimal.ZERO;
		BigDecimal valorDesconto  = BigDecimal.ZERO;
		BigDecimal valorJuros  = BigDecimal.ZERO;
		BigDecimal valorMulta  = BigDecimal.ZERO;
		for (Object itemO : itens) {
			ContaPagarReceber conta = (ContaPagarReceber) itemO;
			// Only valor is added without zeroIfNull, so each conta needs a valor, while desconto,
			// valor pago, juros and multa are wrapped before being added.
			valorOriginal = valorOriginal.add(conta.getValor());
			valorDesconto = valorDesconto.add(NumberHelper.zeroIfNull(conta.getDesconto()));
			valorPago = valorPago.add(NumberHelper.zeroIfNull(conta.getValorPago()));
			valorJuros = valorJuros.add(NumberHelper.zeroIfNull(conta.getJuros()));
			valorMulta = valorMulta.add(NumberHelper.zeroIfNull(conta.getMulta()));
		}
		totalizador.setValor(valorOriginal);
		totalizador.setValorPago(valorPago);
		totalizador.setDesconto(valorDesconto);
		totalizador.setJuros(valorJuros);
		totalizador.setMulta(valorMulta);
		// The totals row is appended after the loop, so it never takes part in its own sums.
		itens.add(totalizador);
		return itens.toArray();
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		return true;
	}

}
