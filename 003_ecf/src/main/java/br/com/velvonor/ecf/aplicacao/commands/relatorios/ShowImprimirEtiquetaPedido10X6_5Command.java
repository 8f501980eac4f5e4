/*
 * Prints order labels with the 10x6.5 template, one label per item line of every order. When
 * automatic printing is on and the logged company's print settings name a label print group,
 * execute routes output to that group with one copy; otherwise the report runs with default
 * printing. Both branches flatten the orders through gerarLista.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.commands.GerarEtiquetaPedido;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowImprimirEtiquetaPedido10X6_5Command extends VelvonorReportCommand {

	private List<Pedido> pedido;


	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		
		// The printer group and copy count are set before gerarRelatorio so they apply to this
		// run; when no group is configured, execute takes the else branch even if automatic
		// printing is on.
		if(isImprimirAutomaticamente() && ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoPedidoEtiqueta() != null) {
			setImpressoraPersonalizada(true);
			setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoPedidoEtiqueta());
			setPrintNumber(1);
			gerarRelatorio(getModeloEtiquetaPedido(), "Não foi encontrado nenhuma pedido com os dados informados.", gerarLista(pedido));
		}else {
			gerarRelatorio(getModeloEtiquetaPedido(), "Não foi encontrado nenhuma pedido com os dados informados.", gerarLista(pedido));			
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		return null;
	}

	public List<Pedido> getPedido() {
		return pedido;
	}

	public void setPedido(final List<Pedido> pedido) {
		this.pedido = pedido;
	}

	public ShowImprimirEtiquetaPedido10X6_5Command(final List<Pedido> pedido) {
		this.pedido = pedido;
	}

	private  String getModeloEtiquetaPedido() {
		return Relatorios.RELATORIO_ETIQUETA_PEDIDO_10X6_5;
	}

	protected List<GerarEtiquetaPedido> gerarLista(final List<Pedido> pedido) {
		List<GerarEtiquetaPedido> lista = Lists.newArrayList();
		for(Pedido ped : pedido) {
			for(ItemPedido item : ped.getProdutos()) {
				// The name falls back to the order's own name when no client is linked; every item
				// needs a product, since its internal code is read. An order with 3 item lines
				// yields 3 labels, each carrying that item's quantity.
				lista.add(new GerarEtiquetaPedido(ped.getNumeroPedido(), ped.getCliente() != null ? ped.getCliente().getNomeFantasia() : ped.getNome(),  item.getDescricaoProduto(), item.getProduto().getCodigoInterno(), item.getQuantidade()));
			}
		}
		return lista;
	}
}
