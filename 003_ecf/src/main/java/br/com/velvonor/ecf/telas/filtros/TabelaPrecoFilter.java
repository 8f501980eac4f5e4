/*
 * Keeps a TabelaPreco whose codigo, nome, getTipoOperacao name, getFormaOperacao description,
 * formatted value or observacao fully matches searchString as a regular expression.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;

import org.eclipse.jface.viewers.Viewer;

/**
 * Price tables match six fields; every getter except observacao is dereferenced without a null
 * check.
 */
public class TabelaPrecoFilter extends VelvonorFilter{

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(this.verificarNull())
			return true;
		
		TabelaPreco tp = (TabelaPreco) element;
		// A null element is dropped. The value goes through FormatterHelper.formatarValorMonetario
		// and, unlike the text fields, is not lowercased before matching.
		if(tp == null)
			return false;
		else if(tp.getCodigo().toLowerCase().matches(searchString))
			return true;
		else if(tp.getNome().toLowerCase().matches(searchString))
			return true;
		else if(tp.getTipoOperacao().getNome().toLowerCase().matches(searchString))
			return true;
		else if(tp.getFormaOperacao().getDescricao().toLowerCase().matches(searchString))
			return true;
		else if(FormatterHelper.formatarValorMonetario(tp.getValor().toString()).matches(searchString))
			return true;
		else if(tp.getObservacao() != null && tp.getObservacao().toLowerCase().matches(searchString))
			return true;
		return false;
	}

}
