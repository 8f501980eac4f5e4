/*
 * Keeps a Funcionario row when its name matches the search pattern. The name is lowercased, and
 * both the name and the pattern pass through normalizarString. Null rows are dropped, and an empty
 * term keeps all rows.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;

import org.eclipse.jface.viewers.Viewer;

public class FuncionarioFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		Funcionario p = (Funcionario) element;
		if (p == null) {
			return false;
		}
		if (FormatterHelper.normalizarString(p.getNome().toLowerCase()).matches(FormatterHelper.normalizarString(searchString))) {
			return true;
		}
		return false;
	}

}
