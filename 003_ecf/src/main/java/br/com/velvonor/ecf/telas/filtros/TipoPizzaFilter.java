/*
 * Keeps a TipoPizza whose code, description or value matches searchString as a whole regular
 * expression.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TipoPizza;

import org.eclipse.jface.viewers.Viewer;

public class TipoPizzaFilter  extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(verificarNull())
			return true; 
		
		TipoPizza tipo = (TipoPizza) element;
		// A null element is dropped. The description is normalized but searchString is not, and
		// the value is formatted by FormatterHelper.formatarValorMonetario and lowercased before
		// matching.
		if(tipo == null)
			return false;
		else if(tipo.getCodigo().toString().toLowerCase().matches(searchString))
			return true;
		else if(FormatterHelper.normalizarString(tipo.getDescricao()).matches(searchString))
			return true;
		else if(FormatterHelper.formatarValorMonetario(tipo.getValor().toString()).toLowerCase().matches(searchString))
			return true;
		return false;
	}

}
