/*
 * Asks for an employee, a date range and a type, then chooses between the service-fee report and
 * the report of sales without a service fee. Both reports share getParametros, which reads the
 * dialog kept by execute. It sends the employee id or null, the two dates and the base class
 * footer and company entries.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.dialogs.ParametrosTaxaServicoDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowTaxaDeServicoCommand extends VelvonorReportCommand {

	private ParametrosTaxaServicoDialog dialog;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametrosTaxaServicoDialog(ShellHelper.getActiveShell());
		if(dialog.open() == Dialog.OK) {
			// Type C, in either letter case, selects the service-fee report, and every other value
			// selects the without-fee report. getTipo must not return null, because
			// equalsIgnoreCase is called on it.
			if(dialog.getTipo().equalsIgnoreCase("C")){
				 gerarRelatorio(Relatorios.TAXA_SERVICO,"Não foi encontrado nenhuma venda com os dados informados.");
				
			}else{
				 gerarRelatorio(Relatorios.RELATORIO_VENDA_SEM_TAXA_SERVICO,"Não foi encontrado nenhuma venda com os dados informados.");
			}
		}
		return null;
	}

	@Override
	public Map<String, Object> getParametros() {
		
		Map<String, Object> param = new HashMap<>();
		
		Funcionario funcionario = dialog.getFuncionario();
		Date dtInicial = dialog.getDataInicial();
		Date dtFinal = dialog.getDataFinal();
		
		// The employee filter is optional. When nothing is selected, null is sent under the
		// funcionario key.
		if (funcionario == null) {
			param.put("funcionario", null);
		} else {
			param.put("funcionario", funcionario.getId());
		}
		
		param.put("dataInicial", dtInicial);
		param.put("dataFinal", dtFinal);
	
		param.putAll(getParametrosRodapeWithEmpresa());
		
		return param;
	}
}
