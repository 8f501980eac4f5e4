/*
 * Keeps a SaborPizza whose code, description or pizza type description matches searchString as a
 * whole regular expression.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.SaborPizza;

import org.eclipse.jface.viewers.Viewer;

public class SaborPizzaFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(verificarNull()) 
			return true;
		
		// Both descriptions go through FormatterHelper.normalizarString but searchString does not,
		// unlike ProdutoFilter; a null element returns false.
		SaborPizza sabor = (SaborPizza) element;
		if(sabor == null)
			return false;
		else if(sabor.getCodigo().toString().toLowerCase().matches(searchString))
			return true;
		else if(FormatterHelper.normalizarString(sabor.getDescricao()).matches(searchString))
			return true;
		else if(FormatterHelper.normalizarString(sabor.getTipoPizza().getDescricao()).matches(searchString))
			return true;
		return false;
	}

}
