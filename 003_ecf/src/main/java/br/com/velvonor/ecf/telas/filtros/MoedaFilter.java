/*
 * Keeps a currency row in a JFace viewer when its lowercased description fully matches the
 * inherited searchString pattern; a null description never matches.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.moeda.Moeda;

import org.eclipse.jface.viewers.Viewer;

public class MoedaFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		Moeda t = (Moeda)element;
		
		if (t.getDescricao() != null && t.getDescricao().toLowerCase().matches(searchString)) {
			return true;
		} 
		return false;
	}

}
