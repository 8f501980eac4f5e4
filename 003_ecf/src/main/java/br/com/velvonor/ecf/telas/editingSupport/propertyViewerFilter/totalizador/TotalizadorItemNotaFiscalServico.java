/*
 * Summary row for ItemNotaFiscalServico tables, labelled "TOTAL" in its description;
 * TotalizadorPropertyViewerFilter writes the column sums into it by property name and, through
 * Totalizador, renders it bold and read-only.
 */
package br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador;

import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.ItemNotaFiscalServico;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter.TotalizadorPropertyViewerFilter;

import java.math.BigDecimal;

public class TotalizadorItemNotaFiscalServico extends ItemNotaFiscalServico implements TotalizadorPropertyViewerFilter.Totalizador {

	private static final long serialVersionUID = -1869044116019708174L;
	/**
	 * Holds the summed service value for the overridden accessors.
	 */
	private BigDecimal valorServico;
	
	public TotalizadorItemNotaFiscalServico() {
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
	
	

}
