package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosConhecimentoCSTDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

/**
 * Opens the CST parameters dialog and runs the report only when the dialog returns OK;
 * getParametros reads the dialog field, so it depends on execute having run first.
 */
public class ShowConhecimentoCSTCommand extends VelvonorReportCommand {

	private ParametrosConhecimentoCSTDialog dialog;
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
	
		dialog = new ParametrosConhecimentoCSTDialog();
		 
		if( dialog.open() == Window.OK) {
			
			gerarRelatorio(Relatorios.CONHECIMENTO_CST,"Não foi encontrado nenhum resultado com os dados informados.");
		}
		
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		
		// Filter values go in unchanged, nulls included, then the footer parameters are added last
		// so they win on a key clash.
		Map<String, Object> param = new HashMap<String,Object>();
		
		String cst = dialog.getCst();
		Date dtInicial = dialog.getDtInicial();
		Date dtFinal = dialog.getDtFinal();
		String status = dialog.getStatus();
		
		param.put("cst", cst);
		param.put("dataInicial",dtInicial);
		param.put("dataFinal",dtFinal);
		param.put("status", status);
		
		param.putAll(getParametrosRodapeWithEmpresa());
		return param;
	}

}
