/*
 * Keeps a Grade visible when its lowercased title, row or column attribute name, department
 * description or ID text fully matches the search pattern. Once the null check passes, every
 * element that is not a Grade is hidden.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.produto.grade.Grade;

import org.eclipse.jface.viewers.Viewer;

public class GradeFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		if (element instanceof Grade) {
			Grade e = (Grade) element;
			if (e.getTitulo().toLowerCase().matches(searchString)) {
				return true;
			} else if (e.getAtributoColuna().getNome().toLowerCase().matches(searchString)) {
				return true;
			} else if (e.getAtributoLinha().getNome().toLowerCase().matches(searchString)) {
				return true;
			} else if (e.getDepartamento() != null && e.getDepartamento().getDescricao().toLowerCase().matches(searchString)) {
				return true;
			} else if (e.getId().toString().matches(searchString)) {
				return true;
			}
		}
		return false;
	}

}
