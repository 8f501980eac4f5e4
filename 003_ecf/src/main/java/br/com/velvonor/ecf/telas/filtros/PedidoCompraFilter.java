/*
 * Filters PedidoCompra objects for a JFace viewer, accepting one as soon as a field fully matches
 * searchString as a regular expression. Supplier names, seller, status description and observation
 * go through FormatterHelper.normalizarString on both sides, and the observation is not
 * lower-cased first. The supplier document is lower-cased only, and the total is passed through
 * FormatterHelper.formatarValorMonetario.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.pedidocompra.PedidoCompra;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.Viewer;

/**
 * Filter for PedidoCompra objects; supplier must be non-null, other fields are checked first.
 */
public class PedidoCompraFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		
		if (verificarNull()) 
			return true;
		
		// The supplier and the order number are dereferenced without null checks, so both must be
		// present.
		PedidoCompra pedido = (PedidoCompra) element;
		
		// FILTRA POR FORNECEDOR CLIENTE
		if (pedido.getFornecedor().getNomeFantasia() != null && FormatterHelper.normalizarString(pedido.getFornecedor().getNomeFantasia().toLowerCase()).matches(FormatterHelper.normalizarString(searchString))) {
			return true;
		}
		// StringUtils.isNotEmpty skips both a null and an empty legal name or seller, while the
		// trade name above is checked only for null.
		if (StringUtils.isNotEmpty(pedido.getFornecedor().getRazaoSocial()) && FormatterHelper.normalizarString(pedido.getFornecedor().getRazaoSocial().toLowerCase()).matches(FormatterHelper.normalizarString(searchString)))
			return true;
		
		// FILTRA POR VENDEDOR
		if (StringUtils.isNotEmpty(pedido.getVendedor())) {
			if (FormatterHelper.normalizarString(pedido.getVendedor().toLowerCase()).matches(FormatterHelper.normalizarString(searchString)))
			return true;
		}
		
		// FILTRA POR CPF CLIENTE
		if (pedido.getFornecedor().getCpfCnpj() != null && pedido.getFornecedor().getCpfCnpj().toLowerCase().matches(searchString))
			return true;
		
		// FILTRA PELO NUMERO DO PEDIDO 
		if (pedido.getNumeroPedidoCompra().toString().matches(searchString)) 
			return true;		

		// FILTRA PELO STATUS
		if (pedido.getStatusPedido() != null) {
			if (FormatterHelper.normalizarString(pedido.getStatusPedido().getDescricao().toLowerCase()).matches(FormatterHelper.normalizarString(searchString)))
				return true;
		}
		
		// FILTRA PELO VALOR TOTAL
		if (pedido.getValorTotal() != null && FormatterHelper.formatarValorMonetario(pedido.getValorTotal().toString()).matches(searchString))
			return true;

		// FILTRA POR OBSERVACAO
		if (pedido.getObservacao() != null && FormatterHelper.normalizarString(pedido.getObservacao().toString()).matches(FormatterHelper.normalizarString(searchString)))
			return true;

		return false;
	}
}
