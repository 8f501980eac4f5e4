/*
 * Tree content for a client's delivery history: the input collection or array gives the top-level
 * deliveries, and each Delivery expands to its getProdutos() list.
 */
package br.com.velvonor.ecf.telas.tree.contentProvider;

import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Histórico de deliveries do cliente: cada delivery com os seus itens.
 */
public class DeliveryTreeContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Collection) {
			return ((Collection<?>) inputElement).toArray();
		}
		return inputElement instanceof Object[] ? (Object[]) inputElement : new Object[0];
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof Delivery) {
			List<?> itens = ((Delivery) parentElement).getProdutos();
			// A null list counts as no items, so such a delivery shows no expander.
			return itens == null ? new Object[0] : itens.toArray();
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Builds the child array only to test that it is non-empty, so each call copies the item
		// list.
		return element instanceof Delivery && getChildren(element).length > 0;
	}
}
