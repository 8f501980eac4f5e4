/*
 * Keeps a Tara whose description, valorTara or codigoInterno matches searchString as a whole
 * regular expression.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.Tara.Tara;

import org.eclipse.jface.viewers.Viewer;

public class TaraFilter  extends VelvonorFilter  {
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(verificarNull())
			return true;
		// Each field and searchString both go through FormatterHelper.normalizarString, the
		// numeric values via their toString text; a null element is dropped.
		Tara t = (Tara) element;
		if(t == null)
			return false;
		else if(FormatterHelper.normalizarString(t.getDescricao()).matches(FormatterHelper.normalizarString(searchString)))
			return true;
		else if(FormatterHelper.normalizarString(t.getValorTara().toString()).matches(FormatterHelper.normalizarString(searchString)))
			return true;
		else if(FormatterHelper.normalizarString(t.getCodigoInterno().toString()).matches(FormatterHelper.normalizarString(searchString)))
			return true;
		return false;
	}

}
