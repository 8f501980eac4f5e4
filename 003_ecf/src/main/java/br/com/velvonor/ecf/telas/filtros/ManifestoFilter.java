/*
 * Keeps a Manifesto row when its series, number, formatted issue date, loading or unloading state
 * name, cargo value as money, cargo quantity without symbol, or access key matches the search
 * pattern. An empty term keeps every row.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;

import org.eclipse.jface.viewers.Viewer;

public class ManifestoFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		Manifesto manifesto = (Manifesto) element;
		 if (manifesto.getSerie().toString().toLowerCase().matches(searchString)) {
			return true;
		}
		if (manifesto.getNumero().toString().toLowerCase().matches(searchString)) {
			return true;
		}
		if (FormatterHelper.formatDate(manifesto.getDataEmissao()).toLowerCase().matches(searchString)) {
			return true;
		}
		if (manifesto.getUfCarregamento().getNome().toLowerCase().matches(searchString)) {
			return true;
		}
		if (manifesto.getUfDescarregamento().getNome().toLowerCase().matches(searchString)) {
			return true;
		}
		// The cargo value is formatted as money first, so the user can search the amount as it is
		// displayed.
		if (FormatterHelper.formatarValorMonetario(manifesto.getValorCarga().toString()).toLowerCase().matches(searchString)) {
			return true;
		}
		if (FormatterHelper.formatarValorSemSimbolo(manifesto.getQuantidadeCarga()).toLowerCase().matches(searchString)) {
			return true;
		}
		if (manifesto.getNumeroChaveAcesso().toLowerCase().matches(searchString)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returning true makes a JFace viewer re-filter on an update to any property, so an edited row
	 * is checked again.
	 */
	@Override
	public boolean isFilterProperty(Object element, String property) {
	  return true;
	}

}
