/*
 * Filters Vale rows in a JFace viewer: when verificarNull() is true every row passes, a null
 * element is hidden, and otherwise a row passes when its id, status, employee name, formatted date
 * or formatted value fully matches searchString as a regex.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.vale.Vale;

import org.eclipse.jface.viewers.Viewer;

public class ValeFilter extends VelvonorFilter {

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
	if (verificarNull()) {
	    return true;
	}

	Vale vale = (Vale) element;

	if (vale == null) {
	    return false;
	}
	if (vale.getId().toString().matches(searchString)) {
	    return true;
	}

	if (vale.getStatus().getDescricao().toLowerCase().matches(searchString)) {
	    return true;
	}

	// Only the employee name is normalized on both sides; the other fields are matched against the
	// raw searchString.
	if (FormatterHelper.normalizarString(vale.getFuncionario().getNome().toLowerCase()).matches(FormatterHelper.normalizarString(searchString))) {
	    return true;
	}

	if (vale.getDataVale() != null && FormatterHelper.formatDate(vale.getDataVale()).toLowerCase().matches(searchString)) {
	    return true;
	}

	if (vale.getValor() != null && FormatterHelper.formatarValorMonetario(vale.getValor().toString()).toLowerCase().matches(searchString)) {
	    return true;
	}
	return false;
    }
}
