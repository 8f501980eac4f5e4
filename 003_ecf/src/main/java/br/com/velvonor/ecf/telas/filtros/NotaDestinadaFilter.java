/*
 * Keeps a NotaDestinada row in a JFace viewer when its lowercased company name, CPF/CNPJ or access
 * key fully matches the inherited searchString pattern; all three fields are read without null
 * guards.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.notaDestinada.NotaDestinada;

import org.eclipse.jface.viewers.Viewer;

public class NotaDestinadaFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		NotaDestinada nota = (NotaDestinada) element;
		
		if (nota.getRazaoSocial().toLowerCase().matches(searchString)) {
			return true;
		} else if (nota.getCpfCnpj().toLowerCase().matches(searchString)) {
			return true;
		} else if (nota.getChaveAcesso().toLowerCase().matches(searchString)) {
			return true;
		}
		
		return false;
	}

}
