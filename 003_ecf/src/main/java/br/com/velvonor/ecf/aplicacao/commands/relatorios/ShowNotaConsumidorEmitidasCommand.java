/*
 * Opens the consumer-invoice (NFC) dialog and, on OK, generates the issued-NFC report.
 * getParametros reads the dialog assigned in execute and turns its period, status index and seller
 * into report parameters. It also adds the NFC environment preference and the company footer
 * values.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.dialogs.ParametrosNotaConsumidorEmitidasDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;

public class ShowNotaConsumidorEmitidasCommand extends VelvonorReportCommand {

	private ParametrosNotaConsumidorEmitidasDialog dialog;

	public ShowNotaConsumidorEmitidasCommand() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametrosNotaConsumidorEmitidasDialog();
		if(dialog.open() == WizardDialog.OK) {
			gerarRelatorio(Relatorios.NFC_EMITIDAS, "Não foi encontrado nenhum resultado com os dados informados.");
		}
		return null;
	}

	/**
	 * Returns 0 and 1 unchanged and null for any other value; getParametros in this class does not
	 * call it.
	 */
	public Integer getTipo(int tipo) {
		if (tipo == 0) return 0;
		if (tipo == 1) return 1;
		return null;
	}

	public String getStatus(int status) {
		if (status == 0) return "100";
		if (status == 1) return "101";
		if (status == 2) return "102";
		if (status == 3) return null;
		return "todos";
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();

		Date dtInicial = dialog.getDataInicial();
		Date dtFinal = dialog.getDataFinal();
		// status is unboxed when passed to getStatus, so the dialog must return a non-null index;
		// vendedor is likewise dereferenced without a check.
		Integer status = dialog.getStatus();
		Funcionario vendedor = dialog.getVendedor();

		param.put("dataInicial", dtInicial);
		param.put("dataFinal", dtFinal);
		param.put("status", getStatus(status));
		param.put("vendedor", vendedor.getId());
		param.put("ambiente", PreferenciaHelper.getStringAmbienteNfc());
		param.putAll(getParametrosRodapeWithEmpresa());
		return param;
	}
}
