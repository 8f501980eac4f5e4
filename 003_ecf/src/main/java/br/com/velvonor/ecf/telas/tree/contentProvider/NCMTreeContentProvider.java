package br.com.velvonor.ecf.telas.tree.contentProvider;

import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Árvore da tabela NCM a partir da lista plana de NCM vigentes: as raízes são os sem pai (ou cujo
 * pai não está na lista) e os filhos de cada NCM, os que o têm como pai.
 */
public class NCMTreeContentProvider implements ITreeContentProvider {

	private final Map<NCM, List<NCM>> filhos = new HashMap<NCM, List<NCM>>();

	@Override
	public Object[] getElements(Object inputElement) {
		// Cleared first so that branches from a previous input never survive into a new one.
		filhos.clear();
		if (!(inputElement instanceof Collection)) {
			return new Object[0];
		}
		List<NCM> raizes = new ArrayList<NCM>();
		Collection<?> lista = (Collection<?>) inputElement;
		Set<Object> todos = new HashSet<Object>(lista);
		for (Object item : lista) {
			NCM ncm = (NCM) item;
			// A parent missing from the list makes the item a root. Example: A, B (pai A) and C
			// (pai X) give roots A and C, with B under A.
			if (ncm.getPai() != null && todos.contains(ncm.getPai())) {
				filhos.computeIfAbsent(ncm.getPai(), k -> new ArrayList<NCM>()).add(ncm);
			} else {
				raizes.add(ncm);
			}
		}
		return raizes.toArray();
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		List<NCM> lista = filhos.get(parentElement);
		return lista == null ? new Object[0] : lista.toArray();
	}

	@Override
	public Object getParent(Object element) {
		return element instanceof NCM ? ((NCM) element).getPai() : null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return filhos.containsKey(element);
	}
}
