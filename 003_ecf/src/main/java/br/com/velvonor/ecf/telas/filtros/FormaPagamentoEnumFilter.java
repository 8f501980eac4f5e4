/*
 * Keeps a FormaPagamentoEnum entry when its code-and-description text matches the search pattern.
 * A null entry is dropped, and an empty term keeps every entry.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;

import org.eclipse.jface.viewers.Viewer;

public class FormaPagamentoEnumFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		FormaPagamentoEnum forma = (FormaPagamentoEnum) element;
		if (forma == null) {
			return false;
		}
		if (forma.getCodigoDescricao().toLowerCase().matches(searchString)) {
			return true;
		}
		return false;
	}

}
