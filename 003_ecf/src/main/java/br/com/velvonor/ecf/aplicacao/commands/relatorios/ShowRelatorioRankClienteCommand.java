/*
 * Shows the client ranking report for the period and sort direction chosen in a dialog.
 * getParametros reads the dialog that execute creates, so it must not run before execute. It also
 * adds the NFC-e, NF-e and SAT environment values from the logged company's preferences, plus the
 * footer entries.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.RankClientesDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowRelatorioRankClienteCommand extends VelvonorReportCommand {
	private RankClientesDialog rankClientesDialog;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		rankClientesDialog = new RankClientesDialog();
		if (rankClientesDialog.open() == Window.OK)
			gerarRelatorio(Relatorios.RELATORIO_RANK_CLIENTE, "Não foi encontrado nenhum resultado com os dados informados.");
		return null;
	}

	/**
	 * Traced: true gives "sum ASC" and false gives "sum DESC".
	 */
	public String getOrder(boolean menor) {
		StringBuilder orderBy = new StringBuilder();

		if (menor) {
			orderBy.append("sum ASC");
		} else {
			orderBy.append("sum DESC");
		}

		return orderBy.toString();
	}

	@Override
	protected Map<String, Object> getParametros() {
		Date dataIncial = rankClientesDialog.getDateInicial();
		Date dataFinal = rankClientesDialog.getDateFinal();
		boolean menorValor = rankClientesDialog.isMenorValor();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("dateInicial", dataIncial);
		param.put("dataFinal", dataFinal);
		param.put("order", getOrder(menorValor));
		param.put("ambienteNfce", PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteNfc().getCodigo());
		param.put("ambienteNfe", PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbiente().getCodigo());
		// The SAT environment is sent as the enum constant's name, while the two lines above send
		// getCodigo values.
		param.put("ambienteCfe", PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteSAT().name());
		
		param.putAll(getParametrosRodapeWithEmpresa());
		return param;
	}

}
