/*
 * Keeps a TipoContato only when its lowercased description fully matches searchString as a regular
 * expression.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.contato.TipoContato;

import org.eclipse.jface.viewers.Viewer;

public class TipoContatoFilter extends VelvonorFilter{

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(verificarNull()) return true;
		
		TipoContato contato = (TipoContato) element;
		// A null searchString drops every element that reaches this point.
		if(searchString != null)
			if(contato.getDescricao().toLowerCase().matches(searchString))
			{
				return true;
			}
		
		return false;
	}

}
