/*
 * Runs the PRODUTO_QUANTIDADE_NEGATIVA report with no user input: execute calls gerarRelatorio
 * directly and getParametros returns the base class's footer-and-company map unchanged.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;

import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowProdutoQuantidadeNegativaCommand extends VelvonorReportCommand {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		gerarRelatorio(Relatorios.PRODUTO_QUANTIDADE_NEGATIVA, "Não foi encontrado nenhum resultado com os dados informados." );
		return null;
	}

	@Override
	public Map<String, Object> getParametros() {
		return this.getParametrosRodapeWithEmpresa();
	}
	
	
	
}
