/*
 * Generates the products-by-lot report with no dialog or filters. execute starts generation at
 * once, and getParametros supplies only the shared footer and company parameters from the base
 * class.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;

import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowRelatorioProdutosPorLoteCommand extends VelvonorReportCommand {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		gerarRelatorio(Relatorios.PRODUTOS_POR_LOTE, "Nenhum produto com lote foi encontrado");
		return null;
	}
	
	@Override
	protected Map<String, Object> getParametros() {
		return getParametrosRodapeWithEmpresa();
	}
}
