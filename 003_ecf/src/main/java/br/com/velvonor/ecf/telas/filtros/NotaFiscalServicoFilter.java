/*
 * Filters service invoice rows in a JFace viewer by batch number, invoice number, issue date, RPS
 * status description, taker trade name and three monetary totals, each tested against the
 * inherited searchString in that order.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;

import org.eclipse.jface.viewers.Viewer;

public class NotaFiscalServicoFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}

		NotaFiscalServico notaFiscalServico = (NotaFiscalServico) element;

		if (searchString != null) {
			// The batch, issue date, status and the three totals are read without null guards;
			// only the invoice number and the taker trade name may be null.
			if (notaFiscalServico.getLoteNfse().getNumeroLote().toString().matches(searchString)) {
				return true;
			} else if (notaFiscalServico.getNumeroNfse() != null && notaFiscalServico.getNumeroNfse().toString().matches(searchString)) {
				return true;
			} else if (FormatterHelper.formatDate(notaFiscalServico.getDataEmissaoNfse()).matches(searchString)) {
				return true;
			} else if (notaFiscalServico.getStatusRps().getDescricao().toString().toLowerCase().matches(searchString)) {
				return true;
			} else if (notaFiscalServico.getTomador() != null && notaFiscalServico.getTomador().getNomeFantasia() != null && notaFiscalServico.getTomador().getNomeFantasia().toLowerCase().matches(searchString)) {
				return true;
			} else if (FormatterHelper.formatarValorMonetario(notaFiscalServico.getValorLiquidoRps().toString()).matches(searchString)) {
				return true;
			} else if (FormatterHelper.formatarValorMonetario(notaFiscalServico.getValorTotalDesconto().toString()).matches(searchString)) {
				return true;
			} else if (FormatterHelper.formatarValorMonetario(notaFiscalServico.getValorTotalIss().toString()).matches(searchString)) {
				return true;
			} 
		}
		return false;
	}

}
