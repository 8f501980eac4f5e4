/*
 * Shows the paid-duplicates report. execute opens ParametrosDuplicatasDialog and, only on OK,
 * copies the selected customer and the date range into fields before calling gerarRelatorio for
 * DUPLICATAS_PAGAS. getParametros builds the query values from those fields, so they always hold
 * the last confirmed dialog's choices.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.dialogs.ParametrosDuplicatasDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowDuplicataDialogCommand extends VelvonorReportCommand {

	private ClienteFornecedor cliente;
	private Date dataIncial;
	private Date dataFinal;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ParametrosDuplicatasDialog dialog = new ParametrosDuplicatasDialog();
		if (dialog.open() == Window.OK) {
			cliente = dialog.getSelecionado();
			dataIncial = dialog.getDataInicial();
			dataFinal = dialog.getDataFinal();
			gerarRelatorio(Relatorios.DUPLICATAS_PAGAS, "Nenhuma duplicata foi encontrada");
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametros = new HashMap<String, Object>();

		// The customer filter is optional: with none selected, the CLIENTE key is left out
		// entirely. The dates, by contrast, are put even when null.
		if (cliente != null) {
			parametros.put("CLIENTE", cliente.getId());
		}

		parametros.put("DATAINICIAL", dataIncial);
		parametros.put("DATAFINAL", dataFinal);
		parametros.putAll(getParametrosRodapeWithEmpresa());
		return parametros;
	}

}
