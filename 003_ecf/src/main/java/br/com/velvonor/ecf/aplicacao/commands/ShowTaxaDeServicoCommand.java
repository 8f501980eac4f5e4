/*
 * Produces a service-fee sales report. execute opens a filter dialog and, on a return code of 0,
 * picks one of two reports by the chosen type. getParametros builds the filter parameters and
 * reads that stored dialog.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.VelvonorReportCommand;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.dialogs.ParametrosTaxaServicoDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowTaxaDeServicoCommand extends VelvonorReportCommand {

	private ParametrosTaxaServicoDialog dialog;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametrosTaxaServicoDialog(ShellHelper.getActiveShell());
		int resposta = dialog.open();

		if (resposta == 0) {
			// Type "C", in either case, selects the service-fee report; any other value selects
			// the report of sales without a service fee.
			if (dialog.getTipo().equalsIgnoreCase("C")) {
				gerarRelatorio(Relatorios.TAXA_SERVICO, "Não foi encontrado nenhuma venda com os dados informados.");
			} else {
				gerarRelatorio(Relatorios.RELATORIO_VENDA_SEM_TAXA_SERVICO, "Não foi encontrado nenhuma venda com os dados informados.");
			}
		}
		return null;
	}

	@Override
	public Map<String, Object> getParametros() {

		Map<String, Object> param = new HashMap<String, Object>();
		Funcionario funcionario = dialog.getFuncionario();
		Date dtInicial = dialog.getDataInicial();
		Date dtFinal = dialog.getDataFinal();

		// A null salesperson is sent as null; otherwise its id is sent.
		if (funcionario == null) {
			param.put("funcionario", null);
		} else {
			param.put("funcionario", funcionario.getId());
		}
		param.put("dataInicial", dtInicial);
		param.put("dataFinal", dtFinal);
		// The footer entries are merged last, so any key they share with the entries above
		// replaces those values.
		param.putAll(getParametrosRodapeWithEmpresa());
		return param;
	}

}
