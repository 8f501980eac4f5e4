/*
 * Builds the work-order label report from the list of orders given at construction, passing that
 * list straight to gerarRelatorio along with the message for an empty result; no report parameters
 * are supplied, since getParametros returns null.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;

import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowEtiquetaOrdemServicoCommand extends VelvonorReportCommand {
	/**
	 * Holds the constructor argument as is; nothing filters or copies it before it reaches the
	 * report.
	 */
	private List<OrdemServico> os;

	public ShowEtiquetaOrdemServicoCommand(List<OrdemServico> ordemServico){
		this.os = ordemServico;
	}


	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		gerarRelatorio(Relatorios.RELATORIO_ETIQUETA_ORDEM, "Não foi encontrado nenhuma ordem de serviço com os dados informados.", os);
		
		return null;
	}


	@Override
	protected Map<String, Object> getParametros() {
		return null;
	}

	
}
