/*
 * Feeds a tree viewer with ClienteFornecedor roots whose children are their dependentes; only
 * ClienteFornecedor elements report children.
 */
package br.com.velvonor.ecf.telas.tree.contentProvider;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Clientes/fornecedores, cada um com os seus dependentes.
 */
public class ClienteFornecedorTreeContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		// Accepts a Collection or an array as input; anything else, null included, gives an empty
		// tree.
		if (inputElement instanceof Collection) {
			return ((Collection<?>) inputElement).toArray();
		}
		return inputElement instanceof Object[] ? (Object[]) inputElement : new Object[0];
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof ClienteFornecedor) {
			List<?> dependentes = ((ClienteFornecedor) parentElement).getDependentes();
			// A null dependentes list counts as no children.
			return dependentes == null ? new Object[0] : dependentes.toArray();
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		// With null parents the viewer cannot trace a child back to its root.
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Goes through getChildren, so a client with a null or empty dependentes list shows no
		// expand arrow.
		return element instanceof ClienteFornecedor && getChildren(element).length > 0;
	}
}
