/*
 * Shows a receipt for a duplicata whose id, amount and amount-in-words arrive as command
 * parameters. execute parses them into fields before generating the report, and getParametros
 * passes them on under DUPLICATA, VALORPOREXTENSO and VALOR.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowReciboCommand extends VelvonorReportCommand{

	private Long id;
	private String valorExtenso;
	private Double valor;
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// A missing or non-numeric id or amount makes parsing throw here, before gerarRelatorio is
		// reached.
		id = Long.parseLong(event.getParameter("br.com.velvonor.ecf.commandParameterDuplicata"));
		valorExtenso = event.getParameter("br.com.velvonor.ecf.commandParameterValorExtenso");
		valor = Double.parseDouble(event.getParameter("br.com.velvonor.ecf.commandParameterValor"));
		gerarRelatorio(Relatorios.RECIBO, "Não foi encontrado nenhum resultado com os dados informados.");
		return null;
	}

	@Override
	protected Map<String,Object> getParametros() {
		Map<String,Object> parametros = new HashMap<String,Object>();
		parametros.put("DUPLICATA", this.id);
		parametros.put("VALORPOREXTENSO", this.valorExtenso);
		parametros.put("VALOR", this.valor);
		return parametros;
	}
}
