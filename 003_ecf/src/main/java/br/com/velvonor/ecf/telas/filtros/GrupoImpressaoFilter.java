/*
 * Keeps a GrupoImpressao row when its name, printer name, location or printer IP matches the
 * search pattern. An empty term keeps every row, and a null row is dropped.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressao;

import org.eclipse.jface.viewers.Viewer;

public class GrupoImpressaoFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		
		GrupoImpressao gi = (GrupoImpressao) element;
		if (gi == null) {
			return false;
		}
		if (gi.getNome().toLowerCase().matches(searchString)) {
			return true;
		}
		if (gi.getNomeImpressora().toLowerCase().matches(searchString)) {
			return true;
		}
		if (gi.getLocalizacao().toLowerCase().matches(searchString)) {
			return true;
		}
		// The printer IP may be null, so it is tested first. The name, printer name and location
		// are read without that test.
		if (gi.getIpImpressora() != null && gi.getIpImpressora().toLowerCase().matches(searchString)) {
			return true;
		}
		if (gi.getLocalizacao().toLowerCase().matches(searchString)) {
			return true;
		}
		if (gi.getIpImpressora() != null && gi.getIpImpressora().toLowerCase().matches(searchString)) {
			return true;
		}
		if (gi.getIpImpressora() != null && gi.getIpImpressora().toLowerCase().matches(searchString)) {
			return true;
		}

		return false;
	}

}
