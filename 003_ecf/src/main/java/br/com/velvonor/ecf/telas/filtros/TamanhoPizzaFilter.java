/*
 * Keeps a TamanhoPizza whose code, description, formatted value or quantidadeSabores matches
 * searchString in full as a regular expression.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TamanhoPizza;

import org.eclipse.jface.viewers.Viewer;

public class TamanhoPizzaFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(verificarNull())
			return true; 
		
		// The description is normalized with FormatterHelper.normalizarString, and the value is
		// formatted as money and lowercased. quantidadeSabores is compared as plain toString text,
		// and searchString itself is never normalized here.
		TamanhoPizza tamanho = (TamanhoPizza) element;
		if(tamanho == null)
			return false;
		else if(tamanho.getCodigo().toString().toLowerCase().matches(searchString))
			return true;
		else if(FormatterHelper.normalizarString(tamanho.getDescricao()).matches(searchString))
			return true;
		else if(FormatterHelper.formatarValorMonetario(tamanho.getValor().toString()).toLowerCase().matches(searchString))
			return true;
		else if(tamanho.getQuantidadeSabores().toString().matches(searchString))
			return true;
		return false;
	}

}
