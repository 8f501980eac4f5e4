/*
 * Generates the active users report directly, with no dialog and no filters, passing only the base
 * class footer parameters.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;

import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowUsuarioReport extends VelvonorReportCommand {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		gerarRelatorio(Relatorios.USUARIOS_ATIVOS, "Nenhum usuário ativo encontrado");
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		// Uses getParametrosRodape rather than getParametrosRodapeWithEmpresa, so no company
		// entries are added.
		return getParametrosRodape();
	}

}
