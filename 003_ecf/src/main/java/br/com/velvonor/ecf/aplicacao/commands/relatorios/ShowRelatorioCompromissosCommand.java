/*
 * Shows a dialog of appointment filters and, when the user confirms, prints the appointments
 * report, using the given message for an empty result. getParametros reads the dialog instance
 * kept in the field, so it relies on execute having created and opened that dialog first.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioCompromissosDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowRelatorioCompromissosCommand extends VelvonorReportCommand{
	
	ParametrosRelatorioCompromissosDialog dialog;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametrosRelatorioCompromissosDialog();
		// A dialog result of OK means the user confirmed; any other result closes without a report.
		if(dialog.open() == Window.OK){
			gerarRelatorio(Relatorios.RELATORIO_COMPROMISSOS, "Nenhum compromisso encontrado com os parâmetros informados.");	
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.putAll(getParametrosRodapeWithEmpresa());
		param.put("dataInicial", dialog.getDataInicial());
		param.put("dataFinal", dialog.getDataFinal());
		param.put("tipo", dialog.getTipo());
		
		// Order code "C" sorts date and hour ascending; any other code sorts both with "desc". The
		// two strings go to the report as its ordering expressions.
		if(dialog.getOrdenacao().equals("C")){
			param.put("ordemData", "data");
			param.put("ordemHora", "hora");
		}
		else{
			param.put("ordemData", "data desc");
			param.put("ordemHora", "hora desc");
		}
		return param;
	}

}
