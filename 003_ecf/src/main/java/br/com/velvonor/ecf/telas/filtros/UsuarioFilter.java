/*
 * Decides which Usuario rows a JFace viewer shows: with a null or empty searchString every row
 * passes, otherwise a row passes when its lowercased name or login fully matches searchString as a
 * regular expression.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import org.eclipse.jface.viewers.Viewer;

public class UsuarioFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (searchString == null || searchString.length() == 0) {
			return true;
		}
		Usuario usuario = (Usuario) element;
		if (usuario.getNome().toLowerCase().matches(searchString)) {
			return true;
		}
		if (usuario.getUsuario().toLowerCase().matches(searchString)) {
			return true;
		}
		return false;
	}
}
