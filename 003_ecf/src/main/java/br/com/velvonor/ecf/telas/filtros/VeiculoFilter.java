/*
 * Filters Veiculo rows in a JFace viewer: when verificarNull() is true every row passes, otherwise
 * a row passes when its lowercased getCodigoAntt() value or plate, or its municipality name as
 * stored, fully matches searchString as a regex.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.transportador.Veiculo;

import org.eclipse.jface.viewers.Viewer;

public class VeiculoFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		Veiculo veiculo = (Veiculo) element;
		if (searchString != null) {
			if (veiculo.getCodigoAntt().toLowerCase().matches(searchString)){
				return true;
			}
			if (veiculo.getPlaca().toLowerCase().matches(searchString)){
				return true;
			}
			if (veiculo.getMunicipio().getNome().toString().matches(searchString)){
				return true;
			}
		}
		return false;
	}

}
