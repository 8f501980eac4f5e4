/*
 * Totals the ItemNotaFiscalServico rows of a viewer and appends one
 * TotalizadorItemNotaFiscalServico row with the sums of service value, discount, net value and
 * ISS. Rows are never dropped. The reflection-based ISS sum runs over the same list before the
 * totals row is added.
 */
package br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter;

import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ReflectionHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.ItemNotaFiscalServico;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador.TotalizadorItemNotaFiscalServico;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ItemNotaFiscalServicoFilter extends ViewerFilter {

	/**
	 * Reused on every call; its values are overwritten, not accumulated.
	 */
	private TotalizadorItemNotaFiscalServico totalizador = new TotalizadorItemNotaFiscalServico();
	
	@SuppressWarnings("rawtypes")
	@Override
	public Object[] filter(Viewer viewer, Object parent, Object[] elementosNaoFiltrados) {
		List<Object> itens = Lists.newArrayList(elementosNaoFiltrados);
		BigDecimal valorItens = BigDecimal.ZERO;
		BigDecimal valorItensLiquido = BigDecimal.ZERO;
		BigDecimal valorDesconto = BigDecimal.ZERO;
		
		for (Object itemO : itens) {
			ItemNotaFiscalServico item = (ItemNotaFiscalServico) itemO;
			valorItens = valorItens.add(item.getValorServico());
			valorDesconto = valorDesconto.add(item.getValorDesconto());
			// Net per item is valorServico less valorDesconto through MoneyHelper.subtrair. No
			// quantity is applied here, unlike the auxiliary-service filter.
			valorItensLiquido = valorItensLiquido.add(MoneyHelper.subtrair(item.getValorServico(), item.getValorDesconto()));
		}
		totalizador.setValorServicoLiquido(valorItensLiquido);
		totalizador.setValorServico(valorItens);
		totalizador.setValorDesconto(valorDesconto);
		// ISS is summed by property name over itens. This call must stay before itens.add, or the
		// totals object itself would be in the list being summed.
		totalizador.setValorIss(ReflectionHelper.sumValue(itens, "valorIss"));
		itens.add(totalizador);
		return itens.toArray();
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		return true;
	}
}
