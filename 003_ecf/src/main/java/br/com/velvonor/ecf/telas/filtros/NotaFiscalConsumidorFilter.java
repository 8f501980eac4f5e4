/*
 * Filters consumer invoice rows by trying recipient name, recipient CPF, billing type, total
 * value, number, access key, return code and return message against the inherited searchString,
 * keeping the row on the first full match.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;

import org.eclipse.jface.viewers.Viewer;

public class NotaFiscalConsumidorFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		NotaFiscalConsumidor nota = (NotaFiscalConsumidor) element;
		
		if (searchString != null) {
			// Only the recipient name is lowercased and normalized on both sides; billing type,
			// total, number and access key are read without null checks and compared unchanged.
			if (nota.getDestinatario() != null && FormatterHelper.normalizarString(nota.getDestinatario().getNome().toLowerCase()).matches(FormatterHelper.normalizarString(searchString))) {
				return true;
			} else if (nota.getCpfDestinatario() != null && nota.getCpfDestinatario().toLowerCase().matches(searchString)) {
				return true;
			} else if (nota.getTipoFaturamento().toString().matches(searchString)) {
				return true;
			} else if (nota.getValorTotalNota().toString().matches(searchString)) {
				return true;
			} else if (nota.getNumero().toString().matches(searchString)) {
				return true;
			} else if (nota.getNumeroChaveAcesso().matches(searchString)) {
				return true;
			} else if (nota.getCodigoRetorno() != null && nota.getCodigoRetorno().matches(searchString)) {
				return true;
			} else if (nota.getMensagemRetorno() != null && nota.getMensagemRetorno().matches(searchString)) {
				return true;
			}
		}

		return false;
	}

}
