/*
 * Shows the received-cheque report filtered by client, status and date range chosen in a
 * parameters dialog. On OK, execute copies the dialog values into fields. getParametros sends them
 * with the logged company's id, a footer and the logo. A cancelled dialog generates nothing.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosChequeRecebidosDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowChequesRecebidosCommand extends VelvonorReportCommand {

	/**
	 * Sent as CLIENTE; it holds the id, not the ClienteFornecedor returned by the dialog.
	 */
	private Long clifor;
	private Integer status;
	private Date dataInicial;
	private Date dataFinal;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		ParametrosChequeRecebidosDialog dialog = new ParametrosChequeRecebidosDialog();

		if (dialog.open() == ParametrosChequeRecebidosDialog.OK) {

			// clifor is assigned when a client is chosen and cleared otherwise, so a
			// run with no client is not filtered by client.
			if (dialog.getClifor() != null) {
				clifor = dialog.getClifor().getId();
			} else {
				clifor = null;
			}

			// Set before gerarRelatorio, since the dialog is local and getParametros only sees
			// these fields.
			status = dialog.getStatus();
			dataInicial = dialog.getDataInicial();
			dataFinal = dialog.getDataFinal();

			gerarRelatorio(Relatorios.CHEQUES_RECEBIDOS, "Não foi encontrado nenhum cheque com os dados informados.");
		}

		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametros = new HashMap<String, Object>();
		parametros.put("STATUS", status);
		parametros.put("CLIENTE", clifor);
		parametros.put("EMPRESA", EmpresaHelper.getEmpresaLogada().getId());
		parametros.put("DATAINICIAL", dataInicial);
		parametros.put("DATAFINAL", dataFinal);
		// For a company "X" with CNPJ "Y" the footer reads "X - Y".
		parametros.put("empresaRodape", new StringBuilder(String.valueOf(EmpresaHelper.getEmpresaLogada().getRazaoSocial())).append(" - ").append(EmpresaHelper.getEmpresaLogada().getCnpjFormatado()).toString());
		parametros.put("imagem", ImageHelper.getImagemLogo());
		return parametros;
	}

}
