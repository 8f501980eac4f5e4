/*
 * Summary row type for ItemOrcamento tables; implementing Totalizador makes
 * TotalizadorPropertyViewerFilter render it bold and refuse edits on it.
 */
package br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador;

import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter.TotalizadorPropertyViewerFilter;

import java.math.BigDecimal;

public class TotalizadorItemOrcamento extends ItemOrcamento implements TotalizadorPropertyViewerFilter.Totalizador {

	private static final long serialVersionUID = 7301338041250538405L;
	private BigDecimal valorItem;
	private BigDecimal valorItemAPrazo;
	
}
