/*
 * Summary row for ItemUsoConsumo tables; as a Totalizador it is drawn in bold and kept from
 * editing, and its item value receives the column sum by property name.
 */
package br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador;

import br.com.velvonor.ecf.dominio.modelo.ordemServico.ItemUsoConsumo;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter.TotalizadorPropertyViewerFilter;

import java.math.BigDecimal;

public class TotalizadorItemOrdemServicoUsoConsumo extends ItemUsoConsumo implements TotalizadorPropertyViewerFilter.Totalizador {

	private static final long serialVersionUID = -1869044116019708174L;
	/**
	 * Stores the summed item value exposed by the accessors below.
	 */
	private BigDecimal valorItem;
	
	public BigDecimal getValorItem() {
		return valorItem;
	}

	public void setValorItem(BigDecimal valorItem) {
		this.valorItem = valorItem;
	}

}
