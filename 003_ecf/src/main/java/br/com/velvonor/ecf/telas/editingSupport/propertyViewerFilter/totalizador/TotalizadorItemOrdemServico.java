/*
 * Summary row for ItemOrdemServico tables, labelled "TOTAL" in its item description;
 * TotalizadorPropertyViewerFilter stores column sums in it by property name and, through
 * Totalizador, renders it bold and read-only.
 */
package br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador;

import br.com.velvonor.ecf.dominio.modelo.ordemServico.ItemOrdemServico;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter.TotalizadorPropertyViewerFilter;

import java.math.BigDecimal;

public class TotalizadorItemOrdemServico extends ItemOrdemServico implements TotalizadorPropertyViewerFilter.Totalizador {

	private static final long serialVersionUID = -1869044116019708174L;
	/**
	 * Holds the summed item value behind the overridden accessors.
	 */
	private BigDecimal valorItem;
	
	public TotalizadorItemOrdemServico() {
		this.setDescricaoItem("TOTAL");
	}

	@Override
	public BigDecimal getValorItem() {
		return valorItem;
	}

	@Override
	public void setValorItem(BigDecimal valorItem) {
		this.valorItem = valorItem;
	}

}
