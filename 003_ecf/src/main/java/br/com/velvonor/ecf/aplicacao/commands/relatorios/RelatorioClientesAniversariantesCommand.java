/*
 * Collects a period and a show-dependents flag in a dialog and, on OK, generates the
 * ANIVERSARIANTES report.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioClientesAniversariantesDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class RelatorioClientesAniversariantesCommand extends VelvonorReportCommand {

	/**
	 * Assigned in execute before gerarRelatorio. getParametros reads it, so calling getParametros
	 * first would hit a null field.
	 */
	private ParametrosRelatorioClientesAniversariantesDialog anivDialog;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		anivDialog = new ParametrosRelatorioClientesAniversariantesDialog(ShellHelper.getActiveShell());
		if (anivDialog.open() == Dialog.OK) {
			gerarRelatorio(Relatorios.ANIVERSARIANTES, "Nenhum aniversariante encontrado com os dados informados.");
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<>();
		param.put("MOSTRAR_DEPENDENTE", anivDialog.isMostrarDependente());
		// The dates reach the report exactly as the dialog returns them, with no time-of-day
		// adjustment.
		param.put("DATA_INICIAL", anivDialog.getDataInicial());
		param.put("DATA_FINAL", anivDialog.getDataFinal());
		// Added last, so footer keys replace any same-named entries put above.
		param.putAll(getParametrosRodapeWithEmpresa());
		return param;
	}

}
