/*
 * Summary row appended to ContaPagarReceber tables; TotalizadorPropertyViewerFilter recognises it
 * through Totalizador, makes it bold and read-only, and writes the computed sums into it by
 * property name.
 */
package br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador;

import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter.TotalizadorPropertyViewerFilter;

import java.math.BigDecimal;

public class TotalizadorContaBaixarAgrupada extends ContaPagarReceber implements TotalizadorPropertyViewerFilter.Totalizador {

	private static final long serialVersionUID = -1869044116019708174L;
	/**
	 * Holds the total that the overridden accessors expose instead of the parent's storage.
	 */
	private BigDecimal valor;
	
	@Override
	public BigDecimal getValor() {
		return valor;
	}

	@Override
	public void setValor(BigDecimal valorItem) {
		this.valor = valorItem;
	}

}
