/*
 * Filters ParametroFormaPagamento entries for a JFace viewer, keeping one whose form or type
 * description, lower-cased, fully matches searchString. A null element is rejected, and form and
 * type are read without null checks.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.parametrizacao.formaPagamento.ParametroFormaPagamento;

import org.eclipse.jface.viewers.Viewer;

public class ParametroFormaPagamentoFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		if (verificarNull())
			return true;

		ParametroFormaPagamento parametro = (ParametroFormaPagamento) element;
		if (parametro == null)
			return false;

		if (parametro.getForma().getDescricaoForma().toLowerCase().matches(searchString))
			return true;

		if (parametro.getTipo().getDescricaoTipo().toLowerCase().matches(searchString))
			return true;

		return false;
	}
}
