/*
 * Filters OrdemColeta objects for a JFace viewer by testing their fields in a fixed order against
 * searchString as a whole-string regular expression, accepting on the first hit. The order is
 * number, status description, the two dates formatted by FormatterHelper.formatDate, then the
 * sender's and recipient's trade name, legal name and document. Driver name, vehicle plate and
 * observation come last. Text is lower-cased before matching; dates and the number are not.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.ordemcoleta.OrdemColeta;

import org.eclipse.jface.viewers.Viewer;

public class OrdemColetaFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		if (verificarNull())
			return true;

		OrdemColeta ordem = (OrdemColeta) element;
		// A null element is rejected here. Number, status, sender and recipient are then
		// dereferenced without null checks, so each order must carry all four.
		if (ordem == null)
			return false;
		
		if (ordem.getNumero().toString().matches(searchString))
			return true;		
		
		// VERIFICA STATUS
		if (ordem.getSituacao().getDescricao().toLowerCase().matches(searchString))
			return true;
		
		// VERIFICA A DATA
		if (ordem.getDataColeta() != null && FormatterHelper.formatDate(ordem.getDataColeta()).matches(searchString))
			return true;
		
		// VERIFICA A DATA
		if (ordem.getDataEmissao() != null && FormatterHelper.formatDate(ordem.getDataEmissao()).matches(searchString))
			return true;
		
		// VERIFICA REMETENTE
		if (ordem.getRemetente().getNomeFantasia() != null && ordem.getRemetente().getNomeFantasia().toLowerCase().matches(searchString))
			return true;
		
		if (ordem.getRemetente().getRazaoSocial() != null && ordem.getRemetente().getRazaoSocial().toLowerCase().matches(searchString))
			return true;
		
		if (ordem.getRemetente().getCpfCnpj() != null && ordem.getRemetente().getCpfCnpj().toLowerCase().matches(searchString))
			return true;
		
		// VERIFICA DESTINATARIO
		if (ordem.getDestinatario().getNomeFantasia() != null && ordem.getDestinatario().getNomeFantasia().toLowerCase().matches(searchString))
			return true;
		
		if (ordem.getDestinatario().getRazaoSocial() != null && ordem.getDestinatario().getRazaoSocial().toLowerCase().matches(searchString))
			return true;
		
		if (ordem.getDestinatario().getCpfCnpj() != null && ordem.getDestinatario().getCpfCnpj().toLowerCase().matches(searchString))
			return true;
		
		// VERIFICA MOTORISTA
		if (ordem.getMotorista() != null && ordem.getMotorista().getNome().toLowerCase().matches(searchString))
			return true;

		// VERIFICA VEICULO
		if (ordem.getVeiculo() != null && ordem.getVeiculo().getPlaca().toLowerCase().matches(searchString))
			return true;

		// VERIFICA OBSERVACAO
		if (ordem.getObservacao() != null && ordem.getObservacao().toLowerCase().matches(searchString))
			return true;

		return false;
	}
}
