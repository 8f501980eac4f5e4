/*
 * Collects a period, a grouping and a set of companies in a dialog and generates the credit-sales
 * statement report from them. The dialog is created once per command instance, in the field
 * initializer. getParametros reads it after execute has opened it.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioExtratoCrediarioDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowRelatorioExtratoCrediarioCommand extends VelvonorReportCommand {

	ParametrosRelatorioExtratoCrediarioDialog dialog = new ParametrosRelatorioExtratoCrediarioDialog();

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (dialog.open() == Dialog.OK) {
			gerarRelatorio(Relatorios.RELATORIO_EXTRATO_CREDIARIO);
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("dataInicial", dialog.getDataInicial());
		params.put("dataFinal", dialog.getDataFinal());
		// Grouping "cf" orders by customer; any other value orders by payment date. getAgrupamento
		// must not be null.
		if(dialog.getAgrupamento().equals("cf")){
			params.put("ordem", "cliente");
		}else{
			params.put("ordem", "datapagamento");
		}
		params.put("empresas", dialog.getEmpresas());
		params.putAll(getParametrosRodape());
		return params;
	}
}
