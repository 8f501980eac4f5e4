/*
 * Opens the purchase-invoice period dialog and, on OK, generates either the detailed or the
 * summary purchase-invoice report for the chosen period. execute creates the dialog and picks the
 * layout. getParametros then reads that same dialog to build the date range, the date-kind flag,
 * optional supplier and user ids, and the company footer values, so it depends on execute having
 * assigned dialog first.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosNotaCompraPeriodoDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;

public class ShowNotaCompraPeriodoCommand extends VelvonorReportCommand {

	private ParametrosNotaCompraPeriodoDialog dialog;

	public ShowNotaCompraPeriodoCommand() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametrosNotaCompraPeriodoDialog();
		if(dialog.open() == WizardDialog.OK) {
			// Only "DETALHADO" selects the detailed layout; "RESUMIDO" and any other value fall
			// through to the summary layout.
			if(dialog.getTipoRelatorio().equals("DETALHADO")){
				gerarRelatorio(Relatorios.NOTAS_COMPRA_PERIODO_DETALHADO, "Não foi encontrado nenhum resultado com os dados informados.");
			}
			else if(dialog.getTipoRelatorio().equals("RESUMIDO")){
				gerarRelatorio(Relatorios.NOTAS_COMPRA_PERIODO, "Não foi encontrado nenhum resultado com os dados informados.");
			}
			else {
				gerarRelatorio(Relatorios.NOTAS_COMPRA_PERIODO, "Não foi encontrado nenhum resultado com os dados informados.");
			}
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();

		Date dtInicial = dialog.getDataInicial();
		Date dtFinal = dialog.getDataFinal();

		param.put("dataInicial", dtInicial);
		param.put("dataFinal", dtFinal);
		param.put("isDataEmissao", dialog.isEmissao());
		// Supplier and user filters are added only when one is selected, so an unselected filter
		// is absent from the map rather than mapped to null.
		if(dialog.getFornecedor() != null) {
			param.put("fornecedor", dialog.getFornecedor().getId());
		}
		if(dialog.getUsuario() != null) {			
			param.put("usuario", dialog.getUsuario().getId());
		}
		param.putAll(getParametrosRodapeWithEmpresa());

		return param;
	}
}
