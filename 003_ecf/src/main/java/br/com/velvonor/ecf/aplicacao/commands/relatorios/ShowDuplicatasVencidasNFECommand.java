/*
 * Lists overdue NF-e duplicates with no dialog. execute requests DUPLICATAS_VENCIDAS_NFE directly,
 * and getParametros supplies only a date plus the company footer parameters.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowDuplicatasVencidasNFECommand extends VelvonorReportCommand {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		gerarRelatorio(Relatorios.DUPLICATAS_VENCIDAS_NFE,
				"Nenhuma duplicata vencida foi encontrada");
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametros = new HashMap<String, Object>();
		// DATA is the current date and time at the moment the parameters are built.
		parametros.put("DATA", new Date());
		parametros.putAll(getParametrosRodapeWithEmpresa());
		return parametros;
	}

}
