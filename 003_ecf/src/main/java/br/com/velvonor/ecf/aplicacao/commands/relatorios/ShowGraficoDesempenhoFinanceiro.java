/*
 * Shows the financial performance dialog and, on OK, generates the summarized or the detailed
 * report when the chosen model is "RESUMIDO" or "DETALHADO"; any other model value generates
 * nothing. getParametros reads the period from the dialog and always sets both the receivables and
 * payables flags. It also adds the subreport directory, company id, footer text and logo.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioGraficoDesempenhoFinanceiroDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowGraficoDesempenhoFinanceiro extends VelvonorReportCommand {

	/**
	 * Set in execute and read by getParametros, so getParametros fails on a null dialog if it is
	 * called before execute.
	 */
	private ParametrosRelatorioGraficoDesempenhoFinanceiroDialog dialog;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		dialog = new ParametrosRelatorioGraficoDesempenhoFinanceiroDialog();
		
		if (dialog.open() == Window.OK) {
			if (dialog.getModelo().equals("RESUMIDO")) {
				gerarRelatorio(Relatorios.RELATORIO_DESEMPENHO_FINANCEIRO_RESUMIDO, "Não foi encontrado nenhuma movimentação com os dados informados.");
			} else if (dialog.getModelo().equals("DETALHADO")) {
				gerarRelatorio(Relatorios.RELATORIO_DESEMPENHO_FINANCEIRO_DETALHADO, "Não foi encontrado nenhuma movimentação com os dados informados.");
			}
		}
		
		return null;
	}

	@Override
	public Map<String, Object> getParametros() {
		
		Map<String, Object> param = new HashMap<>();
		
		param.put("dataInicial", dialog.getDataInicial());
		param.put("dataFinal", dialog.getDataFinal());
		// Both flags are fixed to true rather than read from the dialog.
		param.put("receber", true);
		param.put("pagar", true);
		param.put("SUBREPORT_DIR", reportsPath());
		param.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
		param.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " +	EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
		param.put("imagem", ImageHelper.getImagemLogo());
		
		return param;
	}

}
