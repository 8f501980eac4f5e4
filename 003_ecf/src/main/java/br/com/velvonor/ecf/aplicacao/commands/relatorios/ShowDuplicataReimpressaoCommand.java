/*
 * Reprints one duplicate. execute reads the duplicate id and value from command parameters into
 * fields and calls gerarRelatorio for DUPLICATA_REIMPRESSAO; getParametros passes them as
 * DUPLICATA and VALOR.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowDuplicataReimpressaoCommand extends VelvonorReportCommand {

	private Long id;
	private String valor;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// A missing or non-numeric id makes parseLong throw NumberFormatException before any
		// report is requested.
		id = Long
				.parseLong(event
						.getParameter("br.com.velvonor.ecf.commandParameterReimpressaoDuplicata"));
		valor = event
				.getParameter("br.com.velvonor.ecf.commandParameterReimpressaoValor");

		gerarRelatorio(Relatorios.DUPLICATA_REIMPRESSAO,
				"Nenhuma duplicata foi encontrada");
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametros = new HashMap<String, Object>();
		parametros.put("DUPLICATA", id);
		parametros.put("VALOR", valor);
		return parametros;
	}

}
