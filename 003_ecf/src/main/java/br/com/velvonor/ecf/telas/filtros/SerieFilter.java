/*
 * Keeps a Serie only when the lowercased toString of its getSerie() value fully matches
 * searchString as a regular expression; no other field is searched.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.serie.Serie;

import org.eclipse.jface.viewers.Viewer;

public class SerieFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull())
			return true;
		Serie serie = (Serie) element;

		if (serie.getSerie().toString().toLowerCase().matches(this.searchString))
			return true;

		return false;
	}
}
