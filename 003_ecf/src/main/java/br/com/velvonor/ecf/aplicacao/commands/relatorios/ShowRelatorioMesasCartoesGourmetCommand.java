/*
 * Opens the gourmet accounts filter dialog and generates the finished or the cancelled accounts
 * report for the chosen period, adding the company footer parameters and both dates. The dialog is
 * built once in the constructor and reused on every execute, so its last values stay in place
 * between runs.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioMesaCartoesGourmetDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowRelatorioMesasCartoesGourmetCommand extends VelvonorReportCommand {

	private ParametrosRelatorioMesaCartoesGourmetDialog dialog;
	public ShowRelatorioMesasCartoesGourmetCommand() {
		dialog = new ParametrosRelatorioMesaCartoesGourmetDialog();
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(dialog.open() != Window.OK) {
			return null;
		}
		// The filter "F", in either case, selects finished accounts; any other value selects the
		// cancelled ones.
		if(dialog.getFiltro().equalsIgnoreCase("F")) {
			gerarRelatorio(Relatorios.RELATORIO_CONTAGOURMET_FINALIZADOS);
		} else {
			gerarRelatorio(Relatorios.RELATORIO_CONTAGOURMET_CANCELADAS);
		}

		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> params = new HashMap<>();
		params.putAll(getParametrosRodapeWithEmpresa());
		params.put("dataInicial", dialog.getDataInicial());
		params.put("dataFinal", dialog.getDataFinal());
		return params;
	}
}
