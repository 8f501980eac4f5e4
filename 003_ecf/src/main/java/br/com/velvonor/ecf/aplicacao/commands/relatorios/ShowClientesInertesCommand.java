/*
 * Shows the RELATORIO_CLIENTES_INERTES report for the companies, date range, ordering and optional
 * seller chosen in a dialog. The dialog is kept in a field so getParametros can read it after
 * execute has opened it.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametroRelatorioClientesInertesDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowClientesInertesCommand extends VelvonorReportCommand {
	
	private ParametroRelatorioClientesInertesDialog dialog;

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		dialog = new ParametroRelatorioClientesInertesDialog();
		if (dialog.open() == ParametroRelatorioClientesInertesDialog.OK) {
			gerarRelatorio(Relatorios.RELATORIO_CLIENTES_INERTES, "Não foi encontrado nenhum resultado com os dados informados.");
		}

		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parm = new HashMap<String, Object>();
		// The selected companies are joined into one string by FormatterHelper, or null when there
		// is none.
		parm.put("arraEmpresas", dialog.getEmpresas() != null ? FormatterHelper.gerarStringIdElement(dialog.getEmpresas()) : null);
		parm.put("dataInicial", dialog.getDataInicial());
		parm.put("dataFinal", dialog.getDataFinal());
		parm.put("ordenacao", dialog.getOrdenacao());
		// Without a seller, the funcionario key is left out of the map rather than mapped to null.
		if(dialog.getVendedor() != null) {
			parm.put("funcionario", dialog.getVendedor().getId());
		}
		return parm;
	}

}
