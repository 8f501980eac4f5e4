/*
 * Opens a dialog for an employee and a date range. On OK it asks for the analytic
 * sales-by-note-per-seller report. getParametros reads the chosen employee and dates back from the
 * dialog kept in the field, so execute has to run first.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.dialogs.ParametrosNotaVendedorDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowVendaNotaVendedorAnaliticoCommand extends VelvonorReportCommand {
	/**
	 * Assigned in execute. Before that, getParametros would throw a NullPointerException.
	 */
	private ParametrosNotaVendedorDialog pvud;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		pvud = new ParametrosNotaVendedorDialog();
		if (pvud.open() == Window.OK) {
			gerarRelatorio(Relatorios.VENDA_NOTA_VENDEDOR_ANALITICO, "Não foi encontrado nenhuma venda com os dados informados.");
		}
		return null;
	}
	
	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();
		Funcionario funcionario = pvud.getFuncionario();
		Date dtInicial = pvud.getDataInicial();
		Date dtFinal = pvud.getDataFinal();

		// Unlike the client and user variants, this one keys the selection as "funcionario". The
		// key is present even when null.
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
