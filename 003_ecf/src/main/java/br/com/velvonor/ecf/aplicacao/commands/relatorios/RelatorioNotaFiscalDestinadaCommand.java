/*
 * Asks for a period and, on OK, generates the NOTA_FISCAL_DESTINADA report for that period.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametroPeriodoRelatoriosDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class RelatorioNotaFiscalDestinadaCommand extends VelvonorReportCommand {

	/**
	 * Null until execute creates it; getParametros relies on it holding the confirmed dialog.
	 */
	private ParametroPeriodoRelatoriosDialog dialogParametros;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Unlike the other report dialogs in this package, this one receives a title rather than
		// the active shell.
		dialogParametros = new ParametroPeriodoRelatoriosDialog("Notas fiscais destinadas");
		if (dialogParametros.open() == Dialog.OK) {
			gerarRelatorio(Relatorios.NOTA_FISCAL_DESTINADA,
					"Nenhuma nota fiscal destinada foi encontrada no período informado.");
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametros = new HashMap<>();

		Date dtInicial = dialogParametros.getDataInicial();
		Date dtFinal = dialogParametros.getDataFinal();

		parametros.put("dataInicial", dtInicial);
		parametros.put("dataFinal", dtFinal);
		// putAll replaces existing keys, so a footer entry named dataInicial or dataFinal would
		// override the dates.
		parametros.putAll(getParametrosRodapeWithEmpresa());

		return parametros;
	}
}
