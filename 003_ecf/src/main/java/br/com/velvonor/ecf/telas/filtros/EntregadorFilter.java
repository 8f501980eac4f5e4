/*
 * Filters a JFace viewer of Entregador rows, keeping a row when its name, CPF, phone or mobile
 * number matches the search pattern. An empty term keeps every row, and a null row is dropped.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;

import org.eclipse.jface.viewers.Viewer;

public class EntregadorFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		Entregador p = (Entregador) element;
		if (p == null) {
			return false;
		}
		// Name and pattern both go through normalizarString, so they are compared in the same
		// form. For example, the term "ana" becomes ".*(?i)ana.*" and keeps "Mariana".
		if (FormatterHelper.normalizarString(p.getNome().toLowerCase()).matches(FormatterHelper.normalizarString(searchString.toLowerCase()))) {
			return true;
		}
		if (p.getCpf().toLowerCase().matches(searchString)) {
			return true;
		}
		if (p.getTelefone() != null && p.getTelefone().toLowerCase().matches(searchString)) {
			return true;
		}
		if (p.getCelular() != null && p.getCelular().toLowerCase().matches(searchString)) {
			return true;
		}
		return false;
	}

}
