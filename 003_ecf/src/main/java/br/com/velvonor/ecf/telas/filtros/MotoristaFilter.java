/*
 * Filters driver rows in a JFace viewer by testing name, CPF, address, phone, municipality name,
 * CNH and RG in that order against the inherited searchString regex, and keeps the row on the
 * first whole-text match.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.Motorista;

import org.eclipse.jface.viewers.Viewer;

public class MotoristaFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		Motorista moto = (Motorista) element;
		
		if (searchString != null) {
			// Only the name is normalized on both sides with FormatterHelper.normalizarString, and
			// only name and CPF are lowercased; the other fields are compared as stored, and all
			// but the phone are read without a null guard.
			if (FormatterHelper.normalizarString(moto.getNome().toLowerCase()).matches(FormatterHelper.normalizarString(searchString))) {
				return true;
			} else if (moto.getCpf().toLowerCase().matches(searchString)) {
				return true;
			} else if (moto.getEndereco().matches(searchString)) {
				return true;
			} else if (moto.getTelefone() != null && moto.getTelefone().matches(searchString)) {
				return true;
			} else if (moto.getMunicipio().getNome().matches(searchString)) {
				return true;
			} else if (moto.getCnh().matches(searchString)) {
				return true;
			} else if (moto.getRg().matches(searchString)) {
				return true;
			}
		}

		return false;
	}

}
