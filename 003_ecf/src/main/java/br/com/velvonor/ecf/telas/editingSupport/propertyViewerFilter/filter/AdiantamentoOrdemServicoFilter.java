/*
 * Sums the valor and saldo of every AdiantamentoOrdemServico row and appends one totals row to
 * what a JFace viewer will show. No row is removed. filter copies the input, adds the totals
 * object last and returns the copy.
 */
package br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter;

import br.com.velvonor.ecf.dominio.modelo.ordemServico.AdiantamentoOrdemServico;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador.TotalizadorAdiantamentoOrdemServico;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class AdiantamentoOrdemServicoFilter extends ViewerFilter {

	/**
	 * A single totals object per filter instance; each call overwrites its two sums and appends
	 * this same instance again.
	 */
	private TotalizadorAdiantamentoOrdemServico totalizador = new TotalizadorAdiantamentoOrdemServico();
	
	@SuppressWarnings("rawtypes")
	@Override
	public Object[] filter(Viewer viewer, Object parent, Object[] elementosNaoFiltrados) {
		// Guava copies the array into a new mutable list, so appending the totals row leaves the
		// caller's array as it was.
		List<Object> itens = Lists.newArrayList(elementosNaoFiltrados);
		BigDecimal valor = BigDecimal.ZERO;
		BigDecimal valorSaldo = BigDecimal.ZERO;
		for (Object itemO : itens) {
			AdiantamentoOrdemServico item = (AdiantamentoOrdemServico) itemO;
			valor = valor.add(item.getValor());
			valorSaldo = valorSaldo.add(item.getSaldo());
		}
		totalizador.setValor(valor);
		totalizador.setSaldo(valorSaldo);
		itens.add(totalizador);
		return itens.toArray();
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// The filter override above does not call select, so this only matters to other callers,
		// and it keeps every row.
		return true;
	}
}
