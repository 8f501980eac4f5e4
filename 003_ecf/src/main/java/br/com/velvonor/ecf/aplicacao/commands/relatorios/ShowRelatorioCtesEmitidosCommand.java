/*
 * Asks for a period, a status and a detailed-or-summary choice, then generates one of two issued
 * transport document reports. execute opens the dialog and keeps it in a field, and getParametros
 * later reads that same dialog. getParametros therefore depends on execute having opened it first.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioCtesEmitidosDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowRelatorioCtesEmitidosCommand extends VelvonorReportCommand {

	private ParametrosRelatorioCtesEmitidosDialog pvcd;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		pvcd = new ParametrosRelatorioCtesEmitidosDialog();
		if (pvcd.open() == Dialog.OK) {
			if(pvcd.isDetalhado()){			
					gerarRelatorio(Relatorios.RELATORIO_CTES_EMITIDOS_DETALHADO, "Não foi encontrado nenhum conhecimento de transporte com os dados informados.");
			}else{
				gerarRelatorio(Relatorios.RELATORIO_CTES_EMITIDOS, "Não foi encontrado nenhum conhecimento de transporte com os dados informados.");		
			}
		} 
		return null;
	}
	
	@Override
	protected Map<String, Object> getParametros() {
		Date dataInicial = pvcd.getDataInicial();
		Date dataFinal = pvcd.getDataFinal();		
		String status = null;
		if(pvcd.getStatus() != null){
			// Only the first three characters of the chosen status are sent, e.g. "ABCDE" becomes
			// "ABC"; a non-null status shorter than three characters throws
			// StringIndexOutOfBoundsException.
			status = pvcd.getStatus().substring(0,3);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// setTime moves the Date object itself forward by 32,650,000 ms, so dataFinal must not be
		// null here.
		dataFinal.setTime(dataFinal.getTime()+ 32650000l);		
		map.put("DATAINICIAL", dataInicial);
		map.put("DATAFINAL", dataFinal);
		map.put("STATUS", status);
		map.put("SUBREPORT_DIR", reportsPath());
		// The footer entries are added last, so a footer key with the same name replaces the value
		// put above.
		map.putAll(getParametrosRodapeWithEmpresa());
		return map;
	}

}
