/*
 * Keeps a nature row when its lowercased description, number or type, tried in that order, fully
 * matches the inherited searchString pattern. The description and number must be non-null, while a
 * null type is skipped.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;

import org.eclipse.jface.viewers.Viewer;

public class NaturezaFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		Natureza natureza = (Natureza) element;
		
		if (natureza.getDescricao().toLowerCase().matches(searchString)) {
			return true;
		} else if (natureza.getNumero().toString().toLowerCase().matches(searchString)) {
			return true;
		} else if (natureza.getTipoNatureza() != null && natureza.getTipoNatureza().toString().toLowerCase().matches(searchString)) {
			return true;
		}
		
		return false;
	}

}
