/*
 * Collects an optional salesperson and a date range through a dialog and, on OK, generates the
 * analytical NFC sales-per-salesperson report. getParametros reads the dialog stored by execute
 * and cannot run before it. The parameters are the employee id or null, both dates, the NFC
 * environment from preferences, and the footer and company entries.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.dialogs.ParametrosNotaVendedorDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowVendaNfcVendedorAnaliticoCommand extends VelvonorReportCommand {

	private ParametrosNotaVendedorDialog pvud;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		pvud = new ParametrosNotaVendedorDialog();
		if (pvud.open() == Dialog.OK) {
			gerarRelatorio(Relatorios.VENDA_NFC_VENDEDOR_ANALITICO, "Não foi encontrado nenhuma venda com os dados informados.");
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		
		Map<String, Object> param = new HashMap<>();
		Funcionario funcionario = pvud.getFuncionario();
		Date dtInicial = pvud.getDataInicial();
		Date dtFinal = pvud.getDataFinal();
		
		// The salesperson is optional. With none chosen, an explicit null is stored under
		// funcionario.
		if (funcionario == null) {
			param.put("funcionario", null);
		} else {
			param.put("funcionario", funcionario.getId());
		}
		
		param.put("dataInicial", dtInicial);
		param.put("dataFinal", dtFinal);
		param.put("ambiente", PreferenciaHelper.getStringAmbienteNfc());
		// The footer and company entries are added last and overwrite any key of the same name.
		param.putAll(getParametrosRodapeWithEmpresa());
		
		return param;
	}
}
