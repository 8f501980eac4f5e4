/*
 * Shows the logged company's parameter report, passing the company id, the reports path for
 * subreports and the logo.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Visualiza o parâmetro da empresa logada
 */
public class ShowParametrosEmpresaCommand extends VelvonorReportCommand {

	public ShowParametrosEmpresaCommand() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The empty-result message names both possible causes: a company without parameters or no
		// NCMs with parameters.
		gerarRelatorio(Relatorios.PARAMETOS_EMPRESA, "A empresa não está parametrizada e/ou não existem NCMs parametrizados!");
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametros = new HashMap<String, Object>();
		parametros.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
		// SUBREPORT_DIR lets the report's subreports be located under reportsPath().
		parametros.put("SUBREPORT_DIR", reportsPath());
		parametros.put("imagem", ImageHelper.getImagemLogo());
		return parametros;
	}

}
