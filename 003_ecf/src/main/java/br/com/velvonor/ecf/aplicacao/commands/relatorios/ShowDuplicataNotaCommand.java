/*
 * Generates DUPLICATA_NOTA for one sale. Its id and value arrive as command parameters; execute
 * stores them in fields, and getParametros passes them as VENDA and VALOR.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowDuplicataNotaCommand extends VelvonorReportCommand {

	private Long id;
	private String valor;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// Long.parseLong throws NumberFormatException when the parameter is absent or not numeric,
		// so the report is not generated.
		id = Long.parseLong(event
				.getParameter("br.com.velvonor.ecf.commandParameterDuplicataNotaId"));
		// The value is kept as the raw parameter string.
		valor = event
				.getParameter("br.com.velvonor.ecf.commandParameterValorNota");

		gerarRelatorio(Relatorios.DUPLICATA_NOTA, "Nenhuma duplicata foi encontrada");
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametros = new HashMap<String, Object>();
		parametros.put("VENDA", id);
		parametros.put("VALOR", valor);
		return parametros;
	}

}
