/*
 * Totals the cost of the ItemUsoConsumo rows of a viewer, as purchase price times quantity, and
 * appends one TotalizadorItemOrdemServicoUsoConsumo row with that sum. No row is removed.
 */
package br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter;

import br.com.velvonor.ecf.dominio.modelo.ordemServico.ItemUsoConsumo;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador.TotalizadorItemOrdemServicoUsoConsumo;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ItemUsoConsumoFilter extends ViewerFilter {

	/**
	 * Reused; each call replaces its single value.
	 */
	private TotalizadorItemOrdemServicoUsoConsumo totalizador = new TotalizadorItemOrdemServicoUsoConsumo();
	
	@SuppressWarnings("rawtypes")
	@Override
	public Object[] filter(Viewer viewer, Object parent, Object[] elementosNaoFiltrados) {
		List<Object> itens = Lists.newArrayList(elementosNaoFiltrados);
		BigDecimal valorItens = BigDecimal.ZERO;		
		for (Object itemO : itens) {
			ItemUsoConsumo item = (ItemUsoConsumo) itemO;
			// Each item adds its produto's valorCompra times quantidade, e.g. 4.50 × 2 = 9.00. The
			// chain requires a produto, a valorCompra and a quantidade on every item.
			valorItens = valorItens.add(item.getProduto().getValorCompra().multiply(item.getQuantidade()));
		}
		totalizador.setValorItem(valorItens);
		itens.add(totalizador);
		return itens.toArray();
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		return true;
	}
}
