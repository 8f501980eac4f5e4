/*
 * Runs the devolucao search over an Object[] row. Slot 0 is matched lowercased as plain text, then
 * slots 4 and 3 through normalizarString, and the first match with searchString keeps the row.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;

import org.eclipse.jface.viewers.Viewer;

public class DevolucaoTrocaProdutoFilterOptimized extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(verificarNull()) return true;
		
		Object[] devolucao = (Object[]) element;
    	
        if(devolucao == null) return false;
        
        if(devolucao[0] != null && devolucao[0].toString().toLowerCase().matches(searchString)) return true;
        // Slots 4 and 3 are skipped when null or empty, and searchString is normalized the same
        // way as the slot text.
        if(devolucao[4] != null && !devolucao[4].toString().isEmpty() && FormatterHelper.normalizarString(devolucao[4].toString().toLowerCase()).matches(FormatterHelper.normalizarString(searchString))) return true;
        if(devolucao[3] != null && !devolucao[3].toString().isEmpty() && FormatterHelper.normalizarString(devolucao[3].toString().toLowerCase()).matches(FormatterHelper.normalizarString(searchString))) return true;
        
		return false;
	}
}
