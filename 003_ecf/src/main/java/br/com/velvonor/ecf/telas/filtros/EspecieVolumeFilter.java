/*
 * Keeps an EspecieVolume row when its description matches the search pattern, case-insensitively
 * through the (?i) flag that setSearchText adds. An empty term keeps all rows.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.especieVolume.EspecieVolume;

import org.eclipse.jface.viewers.Viewer;

public class EspecieVolumeFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		EspecieVolume e = (EspecieVolume) element;
		if (e.getDescricao().toLowerCase().matches(searchString)) {
			return true;
		}
		return false;
	}

}
