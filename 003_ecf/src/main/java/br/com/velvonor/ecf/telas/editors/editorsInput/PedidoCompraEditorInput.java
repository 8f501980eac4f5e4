package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.pedidocompra.PedidoCompra;

/**
 * Entrada do editor de pedido de compra; sem pedido, um pedido novo da empresa logada (o número é proposto no init do editor).
 */
public class PedidoCompraEditorInput extends VelvonorEditorInputAdapter {

	private PedidoCompra pedidoCompra;

	public PedidoCompraEditorInput(PedidoCompra pedidoCompra) {
		this.pedidoCompra = pedidoCompra;
	}

	public PedidoCompraEditorInput() {
		this.pedidoCompra = new PedidoCompra();
		// The company is the one logged in when the input is built. Equality is by reference.
		pedidoCompra.setEmpresa(EmpresaHelper.getEmpresaLogada());
	}

	public PedidoCompra getPedidoCompra() {
		return pedidoCompra;
	}
}
