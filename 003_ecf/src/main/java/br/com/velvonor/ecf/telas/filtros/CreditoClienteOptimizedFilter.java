/*
 * Filters rows given as Object[] rather than entities, reading fields by fixed index. The texts in
 * slots 1, 2 and 3 are compared after normalizarString, and slot 5 as formatted money, all against
 * searchString with String.matches. The first hit keeps the row.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.Viewer;

public class CreditoClienteOptimizedFilter extends VelvonorFilter{

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(verificarNull()) return true;
		
		Object[] creditoCliente = (Object[]) element;
		
        // A null row is dropped before any index is read.
        if(creditoCliente == null) return false;
        
        if(creditoCliente[1] != null && StringUtils.isNotBlank(creditoCliente[1].toString()) && FormatterHelper.normalizarString(creditoCliente[1].toString()).matches(FormatterHelper.normalizarString(searchString)))
        	return true;
        
        if(creditoCliente[2] != null && StringUtils.isNotBlank(creditoCliente[2].toString()) && FormatterHelper.normalizarString(creditoCliente[2].toString()).matches(FormatterHelper.normalizarString(searchString)))
        	return true;
        
        if(creditoCliente[3] != null && StringUtils.isNotBlank(creditoCliente[3].toString()) && FormatterHelper.normalizarString(creditoCliente[3].toString()).matches(FormatterHelper.normalizarString(searchString)))
        	return true;
        
        // Slot 5 is tested last, so its match result is returned directly; a null there drops the
        // row. Unlike the text slots, it is matched against the raw searchString.
        if(creditoCliente[5] != null)
        	return FormatterHelper.formatarValorMonetario(creditoCliente[5].toString()).toLowerCase().matches(searchString);
        
        return false;
	}
}
