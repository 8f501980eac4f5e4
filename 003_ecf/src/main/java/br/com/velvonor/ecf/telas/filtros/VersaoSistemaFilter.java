/*
 * Filters VersaoSistema rows in a JFace viewer: when verificarNull() is true all pass, a null
 * element is hidden, and otherwise a row passes when its lowercased id or version text fully
 * matches searchString as a regex.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.versao.VersaoSistema;

import org.eclipse.jface.viewers.Viewer;

public class VersaoSistemaFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}

		VersaoSistema versao = (VersaoSistema) element;

		if (versao == null) {
			return false;
		}

		if (versao.getId().toString().toLowerCase().matches(searchString)) {
			return true;
		}

		if (versao.getVersao().toLowerCase().matches(searchString)) {
			return true;
		}

		return false;
	}

}
