/*
 * Accepts every element, whatever search text has been set.
 */
package br.com.velvonor.ecf.telas.filtros;

import org.eclipse.jface.viewers.Viewer;

public class FornecedorFilterOptimized extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		return true;
	}
}
