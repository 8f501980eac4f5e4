/*
 * Filters a JFace viewer by role description. A Papel is kept only when its lower-cased
 * description fully matches searchString, and any element of another type always passes.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.usuario.Papel;

import org.eclipse.jface.viewers.Viewer;

public class PapelFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		
		if (verificarNull()) 
			return true;
		
		
		if (element instanceof Papel) {
		
			Papel papel = (Papel) element;
			// FILTRA PELO NOME DO PAPEL
			if (papel.getDescricao().toLowerCase().matches(searchString))
				return true;		
			
			return false;
			
		}
		
		return true;
	}

}
