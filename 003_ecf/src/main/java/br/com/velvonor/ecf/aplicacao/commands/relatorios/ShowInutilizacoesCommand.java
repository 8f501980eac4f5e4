/*
 * Opens the inutilização filter dialog and generates the report only on OK. getParametros reads
 * the date range and model from the dialog that execute stored, then adds the footer and company
 * parameters.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.inutilizacao.ModeloEnum;
import br.com.velvonor.ecf.telas.dialogs.ParametroRelatorioInutilizacoesDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowInutilizacoesCommand extends VelvonorReportCommand {

	private ParametroRelatorioInutilizacoesDialog dialog;

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		dialog = new ParametroRelatorioInutilizacoesDialog();

		if(dialog.open() == Window.OK) {
			gerarRelatorio(Relatorios.INUTILIZACOES, "Não foi encontrado nenhuma inutilização com os dados informados.");
		}

		return null;
	}

	@Override
	public Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();
		ModeloEnum modelo = dialog.getModelo();
		param.put("dataInicial", dialog.getDataInicial());
		param.put("dataFinal", dialog.getDataFinal());

		// Either branch puts the dialog's model under "modelo", so the key is present even when no
		// model was chosen.
		if(modelo == null) {
			param.put("modelo", null);
		} else {
			param.put("modelo", modelo);
		}

		param.putAll(getParametrosRodapeWithEmpresa());
		return param;
	}
}
