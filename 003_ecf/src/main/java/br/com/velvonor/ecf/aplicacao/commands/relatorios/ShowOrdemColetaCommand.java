/*
 * Generates the report for a single collection order (ordem de coleta) given at construction, with
 * a not-found message for an empty result. getParametros passes the order's id and the company
 * logo as parameters.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.RelatoriosEnum;
import br.com.velvonor.ecf.dominio.modelo.ordemcoleta.OrdemColeta;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowOrdemColetaCommand  extends VelvonorReportCommand {

	private OrdemColeta ordemColeta;

	public ShowOrdemColetaCommand(OrdemColeta ordemColeta)
	{
		this.ordemColeta = ordemColeta;
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		gerarRelatorio(RelatoriosEnum.ORDEM_COLETA, "Não foi encontrado a ordem de coleta informada");
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();
		// The order passed to the constructor must be non-null, since its id is read without a
		// check.
		param.put("id", this.ordemColeta.getId());
		param.put("imagem", ImageHelper.getImagemLogo());
		return param;
	}
}
