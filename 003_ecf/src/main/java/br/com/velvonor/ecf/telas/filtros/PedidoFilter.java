package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;

import org.eclipse.jface.viewers.Viewer;

/**
 * Filter for Pedido objects; client and order number are assumed non-null.
 */
public class PedidoFilter extends VelvonorFilter{

	
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		
		if (verificarNull()) 
			return true;
		
		Pedido pedido = (Pedido) element;
		
		// FILTRA POR NOME DO CLIENTE
		if (pedido.getCliente().getNomeFantasia() != null && pedido.getCliente().getNomeFantasia().toLowerCase().matches(searchString))
			return true;
		
		// FILTRA POR DID CLIENTE
		if (pedido.getCliente().getCpfCnpj() != null && pedido.getCliente().getCpfCnpj().toLowerCase().matches(searchString))
			return true;
		
		// FILTRA PELO NUMERO DO PEDIDO 
		if (pedido.getNumeroPedido().toString().matches(searchString)) 
			return true;		

		// FILTRA PELO STATUS
		if (pedido.getStatusPedido() != null) {
			if (pedido.getStatusPedido().getDescricao().toLowerCase().matches(searchString))
				return true;
		}
		
		// FILTRA PELO VALOR TOTAL
		if (pedido.getValorTotal() != null && FormatterHelper.formatarValorMonetario(pedido.getValorTotal().toString()).matches(searchString))
			return true;

		// FILTRA POR OBSERVACAO
		if (pedido.getObservacao() != null && pedido.getObservacao().toString().matches(searchString))
			return true;

		// FILTRA POR VALIDADE
		if (pedido.getValidade() != null && FormatterHelper.formatDate(pedido.getValidade()).matches(searchString))
			return true;

		return false;
	}
}
