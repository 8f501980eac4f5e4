/*
 * Runs the Cte search over an Object[] row, reading fields by fixed index. Slot 1 comes first,
 * then slot 2 as a reformatted date, then slots 23 and 24 as plain text. Slots 7, 6, 17, 18 and 9
 * follow through normalizarString, and slots 8 and 25 come last as plain text. The first hit keeps
 * the row, and a null searchString drops it.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.eclipse.jface.viewers.Viewer;

public class CteFilterOptimized extends VelvonorFilter{

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(verificarNull()) return true;
		
		Object[] cte = (Object[]) element;
		
		if(searchString != null){
			
            if(cte[1] != null && cte[1].toString().toLowerCase().matches(searchString))
            	return true;
            
            try {
				// Slot 2 must be text in the pattern yyyy-MM-dd HH:mm:ss.SSS. It is parsed and
				// rendered again by formatDate, so the search runs against formatDate's output
				// rather than the raw text. If parsing fails, the exception is swallowed and the
				// search moves on to the next slot.
				if(cte[2] != null && FormatterHelper.formatDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(cte[2].toString())).matches(searchString))
					return true;
			} catch (ParseException e) {}
            
            if(cte[23] != null && cte[23].toString().matches(searchString))
            	return true;
            
            if(cte[24] != null && cte[24].toString().matches(searchString))
            	return true;
            
            // Name-like slots are skipped when empty. Both the lowercased slot text and
            // searchString pass through normalizarString before matching.
            if(cte[7] != null && !cte[7].toString().isEmpty() && FormatterHelper.normalizarString(cte[7].toString().toLowerCase()).matches(FormatterHelper.normalizarString(searchString)))
            	return true;
            
            if(cte[6] != null && !cte[6].toString().isEmpty() && FormatterHelper.normalizarString(cte[6].toString().toLowerCase().toString()).matches(FormatterHelper.normalizarString(searchString)))
            	return true;
            
            if(cte[17] != null && !cte[17].toString().isEmpty() && FormatterHelper.normalizarString(cte[17].toString().toLowerCase()).matches(FormatterHelper.normalizarString(searchString)))
            	return true;
            
            if(cte[18] != null && !cte[18].toString().isEmpty() && FormatterHelper.normalizarString(cte[18].toString().toLowerCase().toString()).matches(FormatterHelper.normalizarString(searchString)))
            	return true;
            
            if(cte[9] != null && !cte[9].toString().isEmpty() && FormatterHelper.normalizarString(cte[9].toString().toLowerCase()).matches(FormatterHelper.normalizarString(searchString)))
            	return true;
            
            if(cte[8] != null && cte[8].toString().matches(searchString))
            	return true;
            
			if(cte[25] != null && cte[25].toString().matches(searchString))
				return true;
		}
		return false;
	}
}
