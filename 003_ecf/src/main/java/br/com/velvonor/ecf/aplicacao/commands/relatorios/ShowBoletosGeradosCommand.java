package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.dialogs.selectionLists.ParametrosBoletosDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowBoletosGeradosCommand extends VelvonorReportCommand {

	private ParametrosBoletosDialog dialog;
	private ClienteFornecedor cliente;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		gerarRelatorio();
		return null;
	}

	/**
	 * getParametros reads from this dialog, so it must run only after the dialog is opened and
	 * confirmed.
	 */
	public void gerarRelatorio() {
		dialog = new ParametrosBoletosDialog();

		// ##Verifica se a dialog foi fechada ok
		if (dialog.open() == ParametrosBoletosDialog.OK) {
			// #Informa o relatório e código para ser gerado o relatório
			gerarRelatorio(Relatorios.RELATORIO_BOLETOS_EMITIDOS, "Não foi encontrado nenhuma venda com os dados informados.");
		}

	}


	@Override
	public Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();

		// Read before the dialog's client is cleared at the end of this method.
		cliente = dialog.getCliente();

		// ##Pega as informações da dialog
		param.put("dataInicial", dialog.getDataInicial());
		param.put("dataFinal", dialog.getDataFinal());
		
		StringBuilder sb = new StringBuilder();
		param.put("agrupamento", dialog.getAgrupamento());
		
		// Grouping "C" sorts by client name before status; any other value sorts by status only.
		// The order then ends by payment date ("P") or due date. Example: "C" and "P" give
		// "nomefantasia,boleto_status,datapagamento".
		if(dialog.getAgrupamento().equals("C")){
			//Cliente
			sb.append("nomefantasia,");
			sb.append("boleto_status,");
		}else{
			sb.append("boleto_status,");
		}
		
		//ordem
		if(dialog.getOrdem().equals("P")){
			sb.append("datapagamento"); // Pagamento
		}else{
			sb.append("datavencimento"); // Vencimento
		}
		
		param.put("ordem", sb.toString());

		// Se não tiver uma cliente preenchido, envia a pesquisa com o cliente nulo
		if (cliente == null) {
			param.put("cliente", null);
		} else {
			param.put("cliente", cliente.getId());
		}
		
		//Situações
		param.put("situacao_vencido", dialog.isSituacaoVencidas());
		param.put("situacao_vencendo", dialog.isSituacaoVencendo());
		param.put("situacao_baixado", dialog.isSituacaoBaixados());
		param.put("situacao_cancelado", dialog.isSituacaoCancelados());
		param.put("situacao_pendente", dialog.isSituacaoPendentes());
		
		//Rodapé
		param.putAll(getParametrosRodapeWithEmpresa());
		
		//Resseta para nulo o cliente.
		dialog.setCliente(null);

		return param;
	}
}
