/*
 * Filters NF-e invoice rows in a JFace viewer by recipient trade name, billing type, total value,
 * number, return code and return message, checked in that order against the inherited
 * searchString; the first full match keeps the row.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;

import org.eclipse.jface.viewers.Viewer;

public class NotaFiscalFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		NotaFiscal nota = (NotaFiscal) element;
		
		if (searchString != null) {
			// Only the trade name is normalized; a recipient with a null trade name is skipped here.
			if (nota.getDestinatario() != null && nota.getDestinatario().getNomeFantasia() != null
					&& FormatterHelper.normalizarString(nota.getDestinatario().getNomeFantasia().
					toLowerCase()).matches(FormatterHelper.normalizarString(searchString))) {
				return true;
			} else if (nota.getNotaFiscalId().getTipoFaturamento().toString().matches(searchString)) {
				return true;
			} else if (nota.getValorTotalNota().toString().matches(searchString)) {
				return true;
			} else if (nota.getNotaFiscalId().getNumero().toString().matches(searchString)) {
				return true;
			} else if (nota.getCodigoRetorno() != null && nota.getCodigoRetorno().matches(searchString)) {
				return true;
			} else if (nota.getMensagemRetorno() != null && nota.getMensagemRetorno().toLowerCase().matches(searchString)) {
				return true;
			}
		}

		return false;
	}

}
