/*
 * Tree content for bill items: the input, a Collection (an observable list works as one) or an
 * array, gives the items, and each ItemContaGourmet expands to its getAdicionais() list.
 */
package br.com.velvonor.ecf.telas.tree.contentProvider;

import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Itens da conta (lista ou lista observável), cada um com os seus adicionais.
 */
public class ItemContaGourmetTreeContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Collection) {
			return ((Collection<?>) inputElement).toArray();
		}
		// Any other input, null included, shows an empty tree.
		return inputElement instanceof Object[] ? (Object[]) inputElement : new Object[0];
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof ItemContaGourmet) {
			List<?> adicionais = ((ItemContaGourmet) parentElement).getAdicionais();
			return adicionais == null ? new Object[0] : adicionais.toArray();
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// An item whose add-on list is null or empty shows no expander.
		return element instanceof ItemContaGourmet && getChildren(element).length > 0;
	}
}
