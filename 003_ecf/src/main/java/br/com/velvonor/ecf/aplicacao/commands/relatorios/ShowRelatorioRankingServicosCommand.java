/*
 * Shows the services ranking report. The dialog is created together with the command instance and
 * reused on every execute. getParametros copies the dialog's period, order and service-grouping
 * choice, and adds the footer entries.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioRankingServicoDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowRelatorioRankingServicosCommand extends VelvonorReportCommand {

	ParametrosRelatorioRankingServicoDialog dialog = new ParametrosRelatorioRankingServicoDialog();

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// If the dialog is closed without OK, the method returns and no report is generated.
		if (dialog.open() != Window.OK)
			return null;
		gerarRelatorio(Relatorios.RELATORIO_RANKING_SERVICOS);
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();

		param.put("dataInicial", dialog.getDataInicial());
		param.put("dataFinal", dialog.getDataFinal());
		param.put("ordem", dialog.getOrdem());
		param.put("agruparServico", dialog.isAgruparServico());

		param.putAll(getParametrosRodapeWithEmpresa());

		return param;
	}
}
