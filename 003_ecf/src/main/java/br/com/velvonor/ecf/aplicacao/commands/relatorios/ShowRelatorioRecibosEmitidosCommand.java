/*
 * Shows the report of receipts issued in a period, optionally limited to one client or supplier.
 * After OK, execute copies the dialog's dates into fields before generating. getParametros then
 * sends those fields, the optional id and the footer entries.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioRecibosEmitidosDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowRelatorioRecibosEmitidosCommand extends VelvonorReportCommand {
	
	private Date dataInicial;
	private Date dataFinal;
	
	private ParametrosRelatorioRecibosEmitidosDialog dialogRelatorio;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		dialogRelatorio = new ParametrosRelatorioRecibosEmitidosDialog();
		if (dialogRelatorio.open() == Window.OK) {
			dataInicial = dialogRelatorio.getDataInicial();
			dataFinal = dialogRelatorio.getDataFinal();
			gerarRelatorio(Relatorios.RELATORIO_RECIBOS_EMITIDOS, "Nenhum recibo emitido neste período");
		}
		return null;
	}
	
	@Override
	protected Map<String, Object> getParametros() {
		
		Map<String, Object> parametros = new HashMap<String, Object>();
		
		// With no client or supplier chosen, the CLIFOR key is left out entirely instead of being
		// mapped to null.
		if (dialogRelatorio.getClifor() != null){
			parametros.put("CLIFOR", dialogRelatorio.getClifor().getId());
		}
		
		parametros.put("DATAINICIAL", dataInicial);
		parametros.put("DATAFINAL", dataFinal);
		
		//STRING PARA RODAPÉ
		parametros.putAll(getParametrosRodapeWithEmpresa());
		
		return parametros;
	}
}
