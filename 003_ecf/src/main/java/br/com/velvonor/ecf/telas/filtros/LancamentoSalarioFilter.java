/*
 * Keeps a salary entry when the employee's normalized name, the competence text or the amount
 * formatted as money matches the search pattern. Null entries are dropped, and an empty term keeps
 * all entries.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.salario.LancamentoSalario;

import org.eclipse.jface.viewers.Viewer;

public class LancamentoSalarioFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		LancamentoSalario p = (LancamentoSalario) element;
		if (p == null) {
			return false;
		}
		// The name and the pattern both pass through normalizarString, so they are compared in the
		// same form.
		if (FormatterHelper.normalizarString(p.getFuncionario().getNome().toLowerCase()).matches(FormatterHelper.normalizarString(searchString))) {
			return true;
		}
		if (p.getCompetencia().toLowerCase().matches(searchString)) {
			return true;
		}
		if (p.getValor() != null && FormatterHelper.formatarValorMonetario(p.getValor().toString()).toLowerCase().matches(searchString)) {
			return true;
		}
		
		return false;
	}

}
