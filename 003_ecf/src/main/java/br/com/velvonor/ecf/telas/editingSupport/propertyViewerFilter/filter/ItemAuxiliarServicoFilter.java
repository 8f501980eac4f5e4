/*
 * Totals the ItemAuxiliarServico rows of a viewer and appends one TotalizadorItemAuxiliarServico
 * row with the unit-price sum, the discount sum, the gross sum and the net sum. Gross and net
 * multiply by quantity, and unit and discount sums do not. Rows are never dropped; the totals row
 * is always last.
 */
package br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter;

import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.dominio.modelo.auxServico.ItemAuxiliarServico;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador.TotalizadorItemAuxiliarServico;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ItemAuxiliarServicoFilter extends ViewerFilter {

	/**
	 * Shared between calls; its four values are rewritten on every filter run.
	 */
	private TotalizadorItemAuxiliarServico totalizador = new TotalizadorItemAuxiliarServico();
	
	@SuppressWarnings("rawtypes")
	@Override
	public Object[] filter(Viewer viewer, Object parent, Object[] elementosNaoFiltrados) {
		List<Object> itens = Lists.newArrayList(elementosNaoFiltrados);
		BigDecimal valorItens = BigDecimal.ZERO;
		BigDecimal valorItensLiquido = BigDecimal.ZERO;
		BigDecimal valorDesconto = BigDecimal.ZERO;
		BigDecimal valorTotalBruto  = BigDecimal.ZERO;
		for (Object itemO : itens) {
			ItemAuxiliarServico item = (ItemAuxiliarServico) itemO;
			// This sums unit prices only. With valorServico 10 and quantidade 3, valorItens gains
			// 10 while the gross total gains 30.
			valorItens = valorItens.add(item.getValorServico());
			valorDesconto = valorDesconto.add(item.getValorDesconto());
			// Net per item is valorServico times quantidade, with a null quantidade counting as 1,
			// less valorDesconto through MoneyHelper.subtrair. The discount is taken once per
			// line, not per unit.
			valorItensLiquido = valorItensLiquido.add(MoneyHelper.subtrair(item.getValorServico().multiply(item.getQuantidade()!=null? item.getQuantidade() : BigDecimal.ONE), item.getValorDesconto()));
			valorTotalBruto = valorTotalBruto.add(item.getValorServico().multiply(item.getQuantidade() != null? item.getQuantidade() : BigDecimal.ONE));
		}
		totalizador.setValorServicoLiquido(valorItensLiquido);
		totalizador.setValorServico(valorItens);
		totalizador.setValorServicoBruto(valorTotalBruto);
		totalizador.setValorDesconto(valorDesconto);
		itens.add(totalizador);
		return itens.toArray();
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		return true;
	}

}
