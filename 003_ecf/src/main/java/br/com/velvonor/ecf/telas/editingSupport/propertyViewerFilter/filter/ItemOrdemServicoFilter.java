/*
 * Totals the ItemOrdemServico rows of a viewer and appends one TotalizadorItemOrdemServico row
 * with sums of item value, discount, net total and surcharge. Net and surcharge come from values
 * each item already carries, not from a calculation here. All rows are kept, with the totals row
 * last.
 */
package br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter;

import br.com.velvonor.ecf.dominio.modelo.ordemServico.ItemOrdemServico;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador.TotalizadorItemOrdemServico;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ItemOrdemServicoFilter extends ViewerFilter {

	/**
	 * Reused across calls; each run overwrites its four values.
	 */
	private TotalizadorItemOrdemServico totalizador = new TotalizadorItemOrdemServico();
	
	@SuppressWarnings("rawtypes")
	@Override
	public Object[] filter(Viewer viewer, Object parent, Object[] elementosNaoFiltrados) {
		List<Object> itens = Lists.newArrayList(elementosNaoFiltrados);
		BigDecimal valorItens = BigDecimal.ZERO;
		BigDecimal valorItensLiquido = BigDecimal.ZERO;
		BigDecimal valorDesconto = BigDecimal.ZERO;
		BigDecimal valorAcrescimo = BigDecimal.ZERO;
		
		for (Object itemO : itens) {
			ItemOrdemServico item = (ItemOrdemServico) itemO;
			// valorItem and desconto are added as returned, so each item must carry both.
			valorItens = valorItens.add(item.getValorItem());
			valorDesconto = valorDesconto.add(item.getDesconto());
			// A null net total or surcharge on an item adds zero, so items not yet computed do not
			// break the sum.
			valorItensLiquido = valorItensLiquido.add(item.getValorTotalLiquido() != null? item.getValorTotalLiquido() : BigDecimal.ZERO);
			valorAcrescimo = valorAcrescimo.add(item.getAcrescimoTotal() != null? item.getAcrescimoTotal() : BigDecimal.ZERO);
		}
		totalizador.setValorTotalLiquido(valorItensLiquido);
		totalizador.setValorItem(valorItens);
		totalizador.setDesconto(valorDesconto);
		totalizador.setAcrescimoTotal(valorAcrescimo);
		itens.add(totalizador);
		return itens.toArray();
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		return true;
	}
}
