/*
 * Prints the service-commission report after a dialog for employee, client and date range is
 * confirmed. getParametros turns those choices into report parameters plus the base-class footer
 * and company entries.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioComissionamentoServicoDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowRelatorioComissionamentoServicoCommand extends VelvonorReportCommand {

	/**
	 * Created in execute and read by getParametros, so the map can only be built after execute has
	 * run.
	 */
	private ParametrosRelatorioComissionamentoServicoDialog dialog;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
	
		dialog	= new ParametrosRelatorioComissionamentoServicoDialog();
		
		// There is a single layout, printed only when the dialog returns OK.
		if (dialog.open() == Dialog.OK) {
			gerarRelatorio(Relatorios.RELATORIO_COMISSIONAMENTO_SERVICO, "Não foi encontrado nenhuma comissão com os dados informados.");
		}
		
		return null;
	}
	

	@Override
	public Map<String, Object> getParametros() {
			
		Map<String, Object> param	= new HashMap<String, Object>();
		
		Funcionario funcionario		= dialog.getFuncionario();
		Date dtInicial				= dialog.getDataInicial();
		Date dtFinal				= dialog.getDataFinal();
		
		// The funcionario key is always set, holding null when no employee was chosen.
		if ( funcionario == null ) {
			param.put("funcionario", null);
		} else {
			param.put("funcionario", funcionario.getId());
		}

		param.put("dataInicial", dtInicial);
		param.put("dataFinal", dtFinal);

		// Holds the client id, or null when no client is selected.
		param.put("cliente", dialog.getCliente() != null ? dialog.getCliente().getId() : null);

		// Merged last, so the footer map wins on any duplicate key.
		param.putAll(getParametrosRodapeWithEmpresa());

		return param;
	}

}
