/*
 * Summary row for ItemAuxiliarServico tables: its description reads "TOTAL", and
 * TotalizadorPropertyViewerFilter fills its value properties with column sums by property name,
 * showing the row in bold and blocking edits because it implements Totalizador.
 */
package br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador;

import br.com.velvonor.ecf.dominio.modelo.auxServico.ItemAuxiliarServico;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter.TotalizadorPropertyViewerFilter;

import java.math.BigDecimal;

public class TotalizadorItemAuxiliarServico extends ItemAuxiliarServico implements TotalizadorPropertyViewerFilter.Totalizador {

	private static final long serialVersionUID = -1869044116019708174L;
	/**
	 * Backs the overridden service value accessors so the sum lives here.
	 */
	private BigDecimal valorServico;
	/**
	 * Adds a gross-value property that a totals list can name for summing.
	 */
	private BigDecimal valorServicoBruto;
	
	/**
	 * Sets the label shown in the description column of the total row.
	 */
	public TotalizadorItemAuxiliarServico() {
		this.setDescricaoServico("TOTAL");
	}

	@Override
	public BigDecimal getValorServico() {
		return valorServico;
	}

	@Override
	public void setValorServico(BigDecimal valorServico) {
		this.valorServico = valorServico;
	}

	public BigDecimal getValorServicoBruto() {
		return valorServicoBruto;
	}

	public void setValorServicoBruto(BigDecimal valorServicoBruto) {
		this.valorServicoBruto = valorServicoBruto;
	}
}
