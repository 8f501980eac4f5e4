/*
 * Shows paid NF-e duplicates. execute takes the customer and date range from
 * ParametrosDuplicatasDialog into fields and then requests DUPLICATAS_NFE_PAGAS. getParametros
 * turns those fields into query values and adds the company footer parameters, so the map reflects
 * the last confirmed dialog.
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

public class ShowDuplicatasNfePagasDialogCommand extends
		VelvonorReportCommand {

	private ClienteFornecedor cliente;
	private Date dataIncial;
	private Date dataFinal;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ParametrosDuplicatasDialog dialog = new ParametrosDuplicatasDialog();
		// Only a confirmed dialog (result OK) copies the filters and runs the report.
		if (dialog.open() == Window.OK) {
			cliente = dialog.getSelecionado();
			dataIncial = dialog.getDataInicial();
			dataFinal = dialog.getDataFinal();
			gerarRelatorio(Relatorios.DUPLICATAS_NFE_PAGAS,
					"Nenhuma duplicata foi encontrada");
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametros = new HashMap<String, Object>();

		// CLIENTE is only present when a customer was chosen; without one, the key is absent
		// rather than null.
		if (cliente != null) {
			parametros.put("CLIENTE", cliente.getId());
		}

		// The dates are put even when null.
		parametros.put("DATAINICIAL", dataIncial);
		parametros.put("DATAFINAL", dataFinal);
		parametros.putAll(getParametrosRodapeWithEmpresa());
		return parametros;
	}

}
