/*
 * Opens the account statement filter dialog and generates the statement report only when the user
 * confirms with OK. getParametros then reads the chosen dates, client and grouping back from that
 * same dialog and adds the shared footer and company parameters from the base class.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametroRelatorioExtratoContasDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowExtratoContaCommand extends VelvonorReportCommand {

	/**
	 * Set by execute and read by getParametros, so getParametros can only work after execute has
	 * created and opened the dialog.
	 */
	ParametroRelatorioExtratoContasDialog dialog;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		dialog = new ParametroRelatorioExtratoContasDialog();
		
		if (dialog.open() ==Window.OK) {
			gerarRelatorio(Relatorios.RELATORIO_EXTRATO_CONTAS, "Não foi encontrado nenhuma conta com os dados informados.");
		}
		
		return null;
	}

	@Override
	public Map<String, Object> getParametros() {
		
		Map<String, Object> param = new HashMap<>();
		param.put("dataInicial", dialog.getDataInicial());
		param.put("dataFinal", dialog.getDataFinal());
		// Passes only the client's id, or null when no client was picked.
		param.put("cliente", dialog.getClienteFornecedor() != null ? dialog.getClienteFornecedor().getId() : null);
		param.put("agrupamento", dialog.getAgrupamento());
		
		param.putAll(getParametrosRodapeWithEmpresa());
		
		return param;
	}

}
