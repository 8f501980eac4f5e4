/*
 * Prints the average-preparation-time analysis for gourmet items over a date range chosen in a
 * dialog, optionally limited to one product. The base-class footer and company parameters are
 * added to the map as well.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioAnalisePreparoItensGourmetDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowRelatorioAnalisePreparoItensGourmetCommand extends VelvonorReportCommand {

	/**
	 * Created once with the command and reused on every execute, instead of being rebuilt per run.
	 */
	private ParametrosRelatorioAnalisePreparoItensGourmetDialog dialog = new ParametrosRelatorioAnalisePreparoItensGourmetDialog();

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// A cancelled dialog ends the command without printing anything.
		if (dialog.open() != Dialog.OK) {
			return null;
		}

		gerarRelatorio(Relatorios.RELATORIO_ANALISE_MEDIA_PREPARO_ITENS);

		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {

		Map<String, Object> params = new HashMap<>();

		params.putAll(getParametrosRodapeWithEmpresa());
		params.put("dataInicial", dialog.getDataInicial());
		params.put("dataFinal", dialog.getDataFinal());
		// Stores the chosen product's id, or null when no product was picked.
		params.put("produto", (dialog.getProduto() != null ? dialog.getProduto().getId() : null));

		return params;
	}

}
