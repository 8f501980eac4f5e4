/*
 * Tree content for remittance-file batches: the top level comes from the input collection or
 * array, and each LoteArquivoRemessa expands to its getBoletos(); other elements, boletos
 * included, are leaves.
 */
package br.com.velvonor.ecf.telas.tree.contentProvider;

import br.com.velvonor.ecf.dominio.modelo.boleto.LoteArquivoRemessa;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Lotes de arquivo de remessa, cada um com os boletos que levou.
 */
public class ItensArquivoRetornoTreeContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Collection) {
			return ((Collection<?>) inputElement).toArray();
		}
		return inputElement instanceof Object[] ? (Object[]) inputElement : new Object[0];
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof LoteArquivoRemessa) {
			List<?> boletos = ((LoteArquivoRemessa) parentElement).getBoletos();
			// A batch with a null boleto list has no children.
			return boletos == null ? new Object[0] : boletos.toArray();
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		// Returning null means the viewer cannot work out an element's parent, e.g. to reveal a
		// boleto inside its batch.
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return element instanceof LoteArquivoRemessa && getChildren(element).length > 0;
	}
}
