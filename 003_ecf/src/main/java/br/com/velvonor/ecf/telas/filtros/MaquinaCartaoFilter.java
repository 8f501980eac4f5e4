/*
 * Keeps a MaquinaCartao row when its id, establishment number or description matches the search
 * pattern. The id and number are turned into text, so "7" finds id 17, and an empty term keeps all
 * rows.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;

import org.eclipse.jface.viewers.Viewer;

public class MaquinaCartaoFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		
		MaquinaCartao maquina = (MaquinaCartao) element;
		if (maquina.getId().toString().toLowerCase().matches(searchString)) {
			return true;
		}
		if (maquina.getNumeroEstabelecimento().toString().toLowerCase().matches(searchString)) {
			return true;
		}
		if (maquina.getDescricao().toLowerCase().matches(searchString)) {
			return true;
		}
		
		return false;
	}

}
