/*
 * Opens the quote report dialog and generates one of three quote layouts for the chosen client,
 * status and period. execute keeps the dialog in a field read by getParametros. That method sends
 * the client id and status text (or null), the dates and then the company footer parameters.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioOrcamentoDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowRelatorioOrcamentoCommand extends VelvonorReportCommand {

	private ParametrosRelatorioOrcamentoDialog pvcd;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		pvcd = new ParametrosRelatorioOrcamentoDialog();
		if (pvcd.open() == Window.OK) {
			// Showing profit always selects the detailed layout. Otherwise the company preference
			// decides: utilizarValorPrazo off gives the standard layout, on gives the term-price
			// one.
			if(pvcd.isMostrarLucro()) {
				gerarRelatorio(Relatorios.RELATORIO_ORCAMENTO_DETALHADO, "Não foi encontrado nenhum orçamento com os dados informados.");
			} else if(!PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()){
				gerarRelatorio(Relatorios.RELATORIO_ORCAMENTO, "Não foi encontrado nenhum orçamento com os dados informados.");
			} else {
				gerarRelatorio(Relatorios.RELATORIO_ORCAMENTO_PRAZO, "Não foi encontrado nenhum orçamento com os dados informados.");
			}
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {

		ClienteFornecedor clienteFornecedor = pvcd.getCliente();
		Date dataInicial = pvcd.getDataInicial();
		Date dataFinal = pvcd.getDataFinal();
		Status status = pvcd.getStatus();
		Map<String, Object> map = new HashMap<>();
		if(clienteFornecedor != null){
			map.put("cliente", clienteFornecedor.getId());
		}else{
			map.put("cliente", null);
		}
		if(status != null){
			map.put("status", status.toString());
		}else{
			map.put("status", null);
		}
		map.put("dataInicial", dataInicial);
		map.put("dataFinal", dataFinal);
		// Added last, so a footer key with the same name as one set above would replace it.
		map.putAll(getParametrosRodapeWithEmpresa());

		return map;
	}

}
