/*
 * Feeds a tree viewer from a List of AtributoGrade. The list items become the top-level rows, and
 * each attribute's values become its children, which are value rows with no children of their own.
 */
package br.com.velvonor.ecf.telas.tree.contentProvider;

import br.com.velvonor.ecf.dominio.modelo.produto.grade.AtributoGrade;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class AtributoGradeTreeContentProvider implements ITreeContentProvider {

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object[] getElements(Object inputElement) {
		// The viewer input must be a List, because any other input type fails this cast.
		List<AtributoGrade> itens = (List<AtributoGrade>) inputElement;
		return itens.toArray();
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement == null)
			return new Object[] {};

		if (parentElement instanceof AtributoGrade) {
			return ((AtributoGrade) parentElement).getValores().toArray();
		}
		return new Object[] {};
	}

	@Override
	public Object getParent(Object element) {
		// No parent link is kept, so this method always returns null for every element.
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// An attribute with an empty value list shows no expand arrow, and any non-attribute row
		// is reported as a leaf.
		if (element instanceof AtributoGrade) {
			return !((AtributoGrade) element).getValores().isEmpty();
		} else {
			return false;
		}
	}

}
