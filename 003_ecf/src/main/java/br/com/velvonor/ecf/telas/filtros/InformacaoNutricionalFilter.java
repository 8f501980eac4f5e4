/*
 * Keeps an InformacaoNutricional row when the product's code and description, the serving size,
 * the energy value, the carbohydrates or the proteins match the search pattern. Null rows are
 * dropped.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.InformacaoNutricional;

import org.eclipse.jface.viewers.Viewer;

public class InformacaoNutricionalFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		
		InformacaoNutricional infoNutri = (InformacaoNutricional) element;
		if (infoNutri == null) {
			return false;
		}
		if (infoNutri.getProduto().getCodigoDescricao().toLowerCase().matches(searchString)) {
			return true;
		}
		// Numeric values match as their toString text, so a term matches any value whose text
		// contains it; for example, "10" finds a value printed as "100".
		if (infoNutri.getQuantidadePorcao().toString().toLowerCase().matches(searchString)) {
			return true;
		}
		if (infoNutri.getValorEnergetico().toString().matches(searchString)) {
			return true;
		}
		if (infoNutri.getCarboidratos().toString().matches(searchString)) {
			return true;
		}
		if (infoNutri.getProteinas().toString().matches(searchString)) {
			return true;
		}

		return false;
	}

}
