/*
 * Runs the PRODUTO_NAO_PARAMETRIZADO report with no dialog; its parameters are only the base
 * class's footer-and-company map, so no filter values reach the report.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;

import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowProdutoNaoParametrizadoCommand extends VelvonorReportCommand{

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		gerarRelatorio(Relatorios.PRODUTO_NAO_PARAMETRIZADO, "Nenhum produto não parametrizado encontrado");
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		return getParametrosRodapeWithEmpresa();
	}

	

}
