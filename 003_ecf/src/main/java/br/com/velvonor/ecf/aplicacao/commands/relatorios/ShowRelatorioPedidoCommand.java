/*
 * Generates the orders report from a parameter dialog. It uses a grouped layout when the user
 * groups by client or seller and the plain layout otherwise. getParametros maps the dialog's
 * filters, status flags, sort order and group column into report parameters.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioPedidoDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowRelatorioPedidoCommand extends VelvonorReportCommand {

	private ParametrosRelatorioPedidoDialog pvcd;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		pvcd = new ParametrosRelatorioPedidoDialog();
		if(pvcd.open() == Window.OK){
			// Only the exact strings "Cliente" and "Vendedor" select the grouped layout; a null or
			// any other grouping uses the plain one.
			if(pvcd.getAgrupamento() != null && (pvcd.getAgrupamento().equals("Cliente") || pvcd.getAgrupamento().equals("Vendedor"))){
				gerarRelatorio(Relatorios.RELATORIO_PEDIDO_AGRUPADO, "Não foi encontrado nenhum pedido com os dados informados.");
			} else {
				gerarRelatorio(Relatorios.RELATORIO_PEDIDO, "Não foi encontrado nenhum pedido com os dados informados.");
			}
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		ClienteFornecedor clienteFornecedor = pvcd.getCliente();
		Funcionario vendedor = pvcd.getVendedor();
		Date dataInicial = pvcd.getDataInicial();
		Date dataFinal = pvcd.getDataFinal();
		
		Map<String, Object> map = new HashMap<String, Object>();

		if(clienteFornecedor != null) {
			map.put("cliente", clienteFornecedor.getId());
		} else {
			map.put("cliente", null);
		}
		
		if(vendedor != null) {
			map.put("vendedor", vendedor.getId());
		} else {
			map.put("vendedor", null);
		}
		
		map.put("dataInicial", dataInicial);
		map.put("dataFinal", dataFinal);
		map.put("aberto", pvcd.isAberto());
		map.put("fechado", pvcd.isFechado());
		map.put("cancelado", pvcd.isCancelado());
		map.put("concluido", pvcd.isConcluido());
		map.put("parcialConcluido", pvcd.isConcluidoParcialmente());
		map.put("notaGerada", pvcd.isNotaGerada());
		map.put("emAndamento", pvcd.isEmAndamento());
		// Ordering by "Data" sorts by registration date; any other value, including null, sorts by
		// order number.
		map.put("ordenacao", !"Data".equals(pvcd.getOrdenacao()) ? "P.numeropedido" : "P.datacadastro");
		map.put("produtoId", pvcd.getProdutoId());
		map.put("numeroLote", pvcd.getNmrLote());
		// Footer parameters are merged before situacaoID and ordem, so those two keys win over any
		// key of the same name in the footer map.
		map.putAll(getParametrosRodapeWithEmpresa());
		if(pvcd.getSituacao() != null) {
			map.put("situacaoID", pvcd.getSituacao().getId());
		}

		// The ordem key is set only for the two grouped cases, matching the choice made in
		// execute; the plain layout gets no ordem.
		if("Cliente".equals(pvcd.getAgrupamento())) {
			map.put("ordem", "C.nomefantasia");
		} else if("Vendedor".equals(pvcd.getAgrupamento())) {
			map.put("ordem", "V.nome");
		}
		
		return map;
	}
}
