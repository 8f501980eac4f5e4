/*
 * Filters coupon rows given as Object[], testing slots 3, 1, 7, 4, 5, 6, 8 and 9 in that order
 * against searchString with String.matches. The first hit keeps the row. Null slots are skipped,
 * and a null searchString drops the row.
 */
package br.com.velvonor.ecf.telas.filtros;

import org.eclipse.jface.viewers.Viewer;

public class CupomFiscalFilterOptimized extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(verificarNull()) return true;
		
		Object[] cupomFiscal = (Object[]) element;
		
		if(searchString != null){
            // Slot 3 has its dots turned into commas first, so "10.50" is compared as "10,50".
            if(cupomFiscal[3] != null && cupomFiscal[3].toString().replace(".", ",").matches(searchString))
            	return true;
            
            if(cupomFiscal[1] != null && cupomFiscal[1].toString().matches(searchString))
				return true;
            
            if(cupomFiscal[7] != null && cupomFiscal[7].toString().matches(searchString))
				return true;
            
            if(cupomFiscal[4] != null && cupomFiscal[4].toString().matches(searchString))
				return true;
            
            if(cupomFiscal[5] != null && cupomFiscal[5].toString().matches(searchString))
				return true;
            
            if(cupomFiscal[6] != null && cupomFiscal[6].toString().matches(searchString))
				return true;
            
            if(cupomFiscal[8] != null && cupomFiscal[8].toString().matches(searchString))
				return true;
            
            if(cupomFiscal[9] != null && cupomFiscal[9].toString().matches(searchString))
				return true;
            
            return false;
		}
		return false;
	}
}
