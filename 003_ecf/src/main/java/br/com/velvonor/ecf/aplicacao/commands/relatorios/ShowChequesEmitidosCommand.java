/*
 * Shows the issued-cheque report after the user fills a parameters dialog. On OK, execute copies
 * the cheque account, status and date range into fields. getParametros reads those fields together
 * with the logged company's id, a footer text and the logo.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosChequeEmitidosDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowChequesEmitidosCommand extends VelvonorReportCommand {

	private Long contaCheque;
	private Integer status;
	private Date dataInicial;
	private Date dataFinal;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		ParametrosChequeEmitidosDialog dialog = new ParametrosChequeEmitidosDialog();

		if (dialog.open() == ParametrosChequeEmitidosDialog.OK) {

			// Copied before gerarRelatorio because the dialog is local to execute and
			// getParametros reads only these fields.
			contaCheque = dialog.getContaCheque_id();
			status = dialog.getStatus();
			dataInicial = dialog.getDataInicial();
			dataFinal = dialog.getDataFinal();

			gerarRelatorio(Relatorios.CHEQUES_EMITIDOS, "Não foi encontrado nenhum cheque com os dados informados.");
		}

		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametros = new HashMap<String, Object>();
		parametros.put("STATUS", status);
		parametros.put("CONTA", contaCheque);
		parametros.put("EMPRESA", EmpresaHelper.getEmpresaLogada().getId());
		parametros.put("DATAINICIAL", dataInicial);
		parametros.put("DATAFINAL", dataFinal);
		// The footer is the razão social, " - ", then the formatted CNPJ; String.valueOf turns a
		// null razão social into "null".
		parametros.put("empresaRodape", new StringBuilder(String.valueOf(EmpresaHelper.getEmpresaLogada().getRazaoSocial())).append(" - ").append(EmpresaHelper.getEmpresaLogada().getCnpjFormatado()).toString());
		parametros.put("imagem", ImageHelper.getImagemLogo());
		return parametros;
	}

}
