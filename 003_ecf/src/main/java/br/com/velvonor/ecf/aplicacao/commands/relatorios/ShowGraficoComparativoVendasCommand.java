/*
 * Asks for the comparison chart options and, on OK, chooses the report by period type: "s"
 * semiannual, "t" quarterly, "b" bimonthly, and any other value monthly. getParametros reads the
 * date range and document-type flags straight from the dialog and adds the shared footer and
 * company parameters.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosGraficoComparativoVendasDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowGraficoComparativoVendasCommand extends VelvonorReportCommand {

	/**
	 * Kept as a field so getParametros can read it after execute; it is replaced on every run.
	 */
	ParametrosGraficoComparativoVendasDialog dialog;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		

		dialog  = new ParametrosGraficoComparativoVendasDialog();
		
		// Any result other than OK returns before a report is generated.
		if (dialog.open()!=Window.OK) {
			return null;
		}

		if (dialog.getTipoPeriodo().equals("s")) {
			gerarRelatorio(Relatorios.GRAFICO_COMPARATIVO_VENDAS_SEMESTRAL);
		} else if (dialog.getTipoPeriodo().equals("t")) {
			gerarRelatorio(Relatorios.GRAFICO_COMPARATIVO_VENDAS_TRIMESTRAL);
		} else if (dialog.getTipoPeriodo().equals("b")) {
			gerarRelatorio(Relatorios.GRAFICO_COMPARATIVO_VENDAS_BIMESTRAL);
		} else {
			gerarRelatorio(Relatorios.GRAFICO_COMPARATIVO_VENDAS_MENSAL);
		}
		
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		
		Map<String, Object> params = new HashMap<>();
		
		params.putAll(getParametrosRodapeWithEmpresa());
		
		params.put("auxiliarVenda", dialog.isAuxiliarVenda());
		params.put("notaFiscal", dialog.isNotaFiscal());
		params.put("notaFiscalConsumidor", dialog.isNotaFiscalConsumidor());
		// The cupomFiscal parameter takes the dialog's SAT option.
		params.put("cupomFiscal", dialog.isSat());
		params.put("trocaDevolucao", dialog.isTrocaDevolucao());
		params.put("dataInicial", dialog.getDataInicial());
		params.put("dataFinal", dialog.getDataFinal());
		
		return params;
	}

}
