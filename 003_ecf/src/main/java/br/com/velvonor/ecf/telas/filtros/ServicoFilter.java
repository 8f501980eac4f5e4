/*
 * Keeps a Servico whose codigoServico, description or value matches searchString in full as a
 * regular expression.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;

import org.eclipse.jface.viewers.Viewer;

public class ServicoFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull())
			return true;

		// The value is first turned into text by FormatterHelper.formatarValorMonetario, so a
		// search is matched against that formatted amount rather than the raw number.
		Servico f = (Servico) element;
		if (f.getCodigoServico().toString().toLowerCase().matches(this.searchString))
			return true;
		else if (f.getDescricao().toLowerCase().matches(this.searchString))
			return true;
		else if (FormatterHelper.formatarValorMonetario(f.getValor().toString()).toLowerCase().matches(this.searchString))
			return true;
		
		return false;
	}
}
