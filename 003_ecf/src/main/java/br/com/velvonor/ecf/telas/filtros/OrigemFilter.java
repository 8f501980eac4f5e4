/*
 * Filters Origem records for a JFace viewer. A record is accepted when its code or description,
 * lower-cased, fully matches searchString as a regular expression, and a null element is rejected.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.origem.Origem;

import org.eclipse.jface.viewers.Viewer;

public class OrigemFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		
		if (verificarNull()) 
			return true;
		
		Origem origem = (Origem) element;
		if (origem == null)
			return false;

		if (origem.getCodigo().toString().toLowerCase().matches(searchString))
			return true;				
		
		if (origem.getDescricao().toLowerCase().matches(searchString))
			return true;			
		
		return false;	
	}
}
