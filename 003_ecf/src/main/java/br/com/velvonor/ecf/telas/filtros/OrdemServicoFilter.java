package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;

import org.eclipse.jface.viewers.Viewer;

/**
 * Filter for OrdemServico objects over client, document, number, status, total, note and deadline.
 */
public class OrdemServicoFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		
		if (verificarNull()) 
			return true;
		
		OrdemServico ordemServico = (OrdemServico) element;
		
		// FILTRA POR NOME DO CLIENTE
		if (ordemServico.getCliente() != null && ordemServico.getCliente().getNome().toLowerCase().matches(searchString))
			return true;
		
		// FILTRA POR DID CLIENTE
		if (ordemServico.getCliente() != null && ordemServico.getCliente().getCpfCnpj() != null && ordemServico.getCliente().getCpfCnpj().toLowerCase().matches(searchString))
			return true;
		
		// FILTRA PELO NUMERO DA ORDEM
		if (ordemServico.getNumeroOrdem().toString().matches(searchString)) 
			return true;
		
		// FILTRA PELO STATUS
		if (ordemServico.getStatus() != null && ordemServico.getStatus().getDescricao().toLowerCase().matches(searchString))
			return true;
		
		// FILTRA PELO VALOR TOTAL
		if (ordemServico.getValorTotal() != null && FormatterHelper.formatarValorMonetario(ordemServico.getValorTotal().toString()).matches(searchString))
			return true;
		
		// FILTRA POR OBSERVACAO
		if (ordemServico.getObservacao() != null && ordemServico.getObservacao().replace("\r\n", "").matches(searchString))
			return true;
		
		// FILTRA POR PRAZO
		if (ordemServico.getPrazoConclusao() != null && FormatterHelper.formatDate(ordemServico.getPrazoConclusao()).matches(searchString))
			return true;
		
		// FILTRA POR NUMERO DA ORDEM 
		try {
			// Drops the first two and last seven characters of the search and compares the rest
			// with the order number; a search shorter than nine characters is not compared.
			if (searchString.length() >= 9 && ordemServico.getNumeroOrdem() == Long.parseLong(searchString.substring(2, searchString.length() - 7))) 
				return true;						
		} catch (NumberFormatException e) {
			// Reached only when no earlier field matched, so returning false changes nothing.
			return false;
		}		
		return false;
	}
}
