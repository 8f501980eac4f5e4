/*
 * Decides which tree rows stay visible for the current search. An attribute matches on its
 * lowercased name, its lowercased type description or its ID text, and a value matches on its
 * lowercased description. Any other element is hidden.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.produto.grade.AtributoGrade;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ValorAtributoGrade;

import org.eclipse.jface.viewers.Viewer;

public class AtributoGradeFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		if (element instanceof AtributoGrade) {
			AtributoGrade e = (AtributoGrade) element;
			// searchString is used as a regular expression that has to match the whole text, not
			// just a substring of it.
			if (e.getNome().toLowerCase().matches(searchString)) {
				return true;
			} else if (e.getTipo().getDescricao().toLowerCase().matches(searchString)) {
				return true;
			} else if (e.getId().toString().matches(searchString)) {
				return true;
			}
		} else if (element instanceof ValorAtributoGrade) {
			ValorAtributoGrade valorAtributo = (ValorAtributoGrade) element;
			return valorAtributo.getDescricao().toLowerCase().matches(searchString);
		}
		return false;
	}

}
