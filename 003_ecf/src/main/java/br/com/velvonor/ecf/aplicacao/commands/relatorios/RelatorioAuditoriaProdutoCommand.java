/*
 * Asks for a product and a period in a dialog and, on OK, generates the AUDITORIA_PRODUTO report
 * from those choices.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioAuditoriaProdutoDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class RelatorioAuditoriaProdutoCommand extends VelvonorReportCommand {

	/**
	 * Kept in a field so that getParametros, which takes no arguments, can read the choices; it
	 * stays null until execute runs.
	 */
	private ParametrosRelatorioAuditoriaProdutoDialog dialog;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametrosRelatorioAuditoriaProdutoDialog(ShellHelper.getActiveShell());
		if (dialog.open() == Dialog.OK) {
			gerarRelatorio(Relatorios.AUDITORIA_PRODUTO,
					"Nenhuma movimentação de estoque encontrada com os dados informados.");
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parm = new HashMap<>();
		if (dialog.isHistoricoCompleto()) {
			// Full history starts at new Date(0), the 1970-01-01 UTC epoch, so no start date
			// narrows the range. The final date goes through ultimaHoras in either case.
			parm.put("dataInicial", new Date(0));
		} else {
			parm.put("dataInicial", DateHelper.zerarHoras(dialog.getDataInicial()));
		}
		parm.put("dataFinal", DateHelper.ultimaHoras(dialog.getDataFinal()));
		// getProduto is dereferenced, so the confirmed dialog must hold a product.
		parm.put("produto", dialog.getProduto().getId());
		parm.putAll(getParametrosRodapeWithEmpresa());
		return parm;
	}

}
