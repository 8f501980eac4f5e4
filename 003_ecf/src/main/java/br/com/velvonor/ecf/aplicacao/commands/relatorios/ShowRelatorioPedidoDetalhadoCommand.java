/*
 * Generates the detailed orders report. execute opens the parameter dialog and, on OK, generation
 * calls getParametros, which reads the dialog stored in prpdd. The subreport location, dates,
 * optional client and seller, sort column and status flags all come from that dialog.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioPedidoDetalhadoDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowRelatorioPedidoDetalhadoCommand extends VelvonorReportCommand {
	ParametrosRelatorioPedidoDetalhadoDialog prpdd;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		prpdd = new ParametrosRelatorioPedidoDetalhadoDialog();
		if(prpdd.open() == Window.OK ){
			gerarRelatorio(Relatorios.RELATORIO_PEDIDO_DETALHADO, "Nenhum registro de pedidos encontrado com os parâmetros informados.");
		}
		return null;
	}
	
	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.putAll(getParametrosRodapeWithEmpresa());
		param.put("SUBREPORT_DIR", reportsPath());
		param.put("dataInicial", prpdd.getDataInicial());
		param.put("dataFinal", prpdd.getDataFinal());
		
		// The client and seller keys are left out, not set to null, when nothing is selected.
		if (prpdd.getCliente() != null){
			param.put("cliente", prpdd.getCliente().getId());
		}
		if (prpdd.getVendedor() != null){
			param.put("vendedor", prpdd.getVendedor().getId());
		}
		
		// Grouping "C" sorts by client name, "S" by status, and any other value by seller.
		// getAgrupamento must not return null here.
		if (prpdd.getAgrupamento().equals("C")) {
			param.put("ordem", "pedido_nomecliente");
		} else if (prpdd.getAgrupamento().equals("S")){
			param.put("ordem", "pedido_status");
		} else {
			param.put("ordem", "pedido_vendedor");
		}
		
		// Each status flag is null when its button does not exist in the dialog; otherwise it
		// holds the button's checked state.
		param.put("todos", prpdd.getBtnTodos() != null ? prpdd.isTodos() : null);
		param.put("fechado", prpdd.getBtnFechado() != null ? prpdd.isFechado() : null);
		param.put("concluido", prpdd.getBtnConcludo() != null ? prpdd.isConcluido() : null);
		param.put("aberto", prpdd.getBtnAberto() != null ? prpdd.isAberto() : null);
		param.put("cancelado", prpdd.getBtnCancelado() != null ? prpdd.isCancelado() : null);
		param.put("nota_gerada", prpdd.getBtnNotaGerada() != null ? prpdd.isNotaGerada() : null);
		param.put("parcial_concluido", prpdd.getBtnConcludoParcialmente() != null ? prpdd.isConcluidoParcialmente() : null);
		param.put("em_andamento", prpdd.getBtnEmAndamento() != null ? prpdd.isEmAndamento() : null);
		param.put("produtoId", prpdd.getProdutoId());
		param.put("numeroLote", prpdd.getNmrLote());
		
		return param;
	}
}
