/*
 * Decides whether a brand row stays visible in a JFace viewer. It tests the code and then the
 * description, each lowercased, against the inherited searchString as a whole-text regular
 * expression through String.matches.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.marca.Marca;

import org.eclipse.jface.viewers.Viewer;

public class MarcaFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		Marca m = (Marca) element;
		if (m == null) {
			return false;
		}
		if ((m.getCodigo()).toString().toLowerCase().matches(searchString)) {
			return true;
		} else if ((m.getDescricao()).toLowerCase().matches(searchString)) {
			return true;
		}
		return false;
	}

}
