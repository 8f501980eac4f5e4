/*
 * Totals the ItemOrcamento rows of a viewer and appends one TotalizadorItemOrcamento row with cash
 * and deferred-payment unit sums, their net totals and the discount sum. Net totals multiply by
 * quantity and then subtract that line's discount. Every input row is kept, and the totals row
 * comes last.
 */
package br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter;

import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador.TotalizadorItemOrcamento;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ItemOrcamentoFilter extends ViewerFilter {

	/**
	 * One instance reused by every filter run.
	 */
	private TotalizadorItemOrcamento totalizador = new TotalizadorItemOrcamento();
	
	@Override
	public Object[] filter(Viewer viewer, Object parent, Object[] elementosNaoFiltrados) {
		List<Object> itens = Lists.newArrayList(elementosNaoFiltrados);
		BigDecimal valorItens = BigDecimal.ZERO;
		BigDecimal valorItensAPrazo = BigDecimal.ZERO;
		BigDecimal valorItensLiquido = BigDecimal.ZERO;
		BigDecimal valorItensAPrazoLiquido = BigDecimal.ZERO;
		BigDecimal valorDesconto  = BigDecimal.ZERO;
		for (Object itemObject : itens) {
			ItemOrcamento itemOrcamento = (ItemOrcamento) itemObject;
			// The valorItem and valorItemAPrazo sums add unit prices without quantity.
			valorItens = valorItens.add(itemOrcamento.getValorItem());
			valorItensAPrazo = valorItensAPrazo.add(itemOrcamento.getValorItemAPrazo());
			valorDesconto = valorDesconto.add(itemOrcamento.getDesconto());
			// Cash net is valorItem times quantidade minus desconto, e.g. 20 × 2 − 5 = 35. Here
			// desconto is used without a null check, unlike the deferred discount below.
			valorItensLiquido = valorItensLiquido.add(itemOrcamento.getValorItem().multiply(itemOrcamento.getQuantidade()).subtract(itemOrcamento.getDesconto()));
			// Deferred net uses valorItemAPrazo times quantidade minus valorDescontoPrazo, a null
			// deferred discount counting as zero. The deferred discount itself is not totalled
			// separately.
			valorItensAPrazoLiquido = valorItensAPrazoLiquido.add(itemOrcamento.getValorItemAPrazo().multiply(itemOrcamento.getQuantidade())
																		  .subtract(itemOrcamento.getValorDescontoPrazo() != null? itemOrcamento.getValorDescontoPrazo() : BigDecimal.ZERO));
		}
		totalizador.setValorItem(valorItens);
		totalizador.setValorItemAPrazo(valorItensAPrazo);
		totalizador.setValorTotalLiquido(valorItensLiquido);
		totalizador.setValorTotalAPrazoLiquido(valorItensAPrazoLiquido);
		totalizador.setDesconto(valorDesconto);
		itens.add(totalizador);
		return itens.toArray();
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		return true;
	}
}
