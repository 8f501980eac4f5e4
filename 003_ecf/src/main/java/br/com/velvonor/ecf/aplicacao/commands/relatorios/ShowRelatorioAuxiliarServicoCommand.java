/*
 * Prints the service auxiliary report in one of three layouts chosen in a dialog, filtered by
 * company, date range and NFS-e RPS status. execute opens the dialog and picks the layout.
 * getParametros then reads the same dialog to turn the status check boxes into an SQL fragment and
 * the dates into whole-day Timestamps.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioAuxiliarServicoDialog;
import br.com.velvonor.emissornfse.shared.enums.StatusNFSeRpsEnum;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowRelatorioAuxiliarServicoCommand extends VelvonorReportCommand {

	/**
	 * Assigned in execute and read again by getParametros, which therefore needs execute to have
	 * run first.
	 */
	private ParametrosRelatorioAuxiliarServicoDialog dialog;
	private String tipoRelatorio;

	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametrosRelatorioAuxiliarServicoDialog();
		if (dialog.open() == Dialog.OK) {
			String mensgemPersonalizada = "Não foi encontrado nenhum resultado com os dados informados.";
			tipoRelatorio = dialog.getParametros().getTipoRelatorio();
			// Type "1" is synthetic and "3" is analytic; any other value prints the
			// synthetic-by-client layout.
			if (tipoRelatorio.equals("1")) {
				gerarRelatorio(Relatorios.RELATORIO_AUXSERVICO_SINTETICO, mensgemPersonalizada);
			} else if (tipoRelatorio.equals("3")) {
				gerarRelatorio(Relatorios.RELATORIO_AUXSERVICO_ANALITICO, mensgemPersonalizada);
			} else {
				gerarRelatorio(Relatorios.RELATORIO_AUXSERVICO_SINTETICO_CLIENTE, mensgemPersonalizada);
			}
		}

		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {

		ParametrosRelatorioAuxiliarServicoDialog.ParametrosRelatorio parametrosRelatorio = dialog.getParametros();
		Date dataInicial = parametrosRelatorio.getDataInicial();
		Date dataFinal = parametrosRelatorio.getDataFinal();
		// Read again from the same dialog parameters, so it holds the value execute already
		// branched on.
		tipoRelatorio = parametrosRelatorio.getTipoRelatorio();
		boolean normal = parametrosRelatorio.isNormal();
		boolean cancelados = parametrosRelatorio.isCancelados();
		boolean todosStatus = parametrosRelatorio.getTodosStatus();

		Map<String, Object> parm = new HashMap<String, Object>();

		parm.put("empresa", EmpresaHelper.getEmpresaLogada().getId());

		// Builds an "in (...)" list from the checked statuses, using each enum constant's string
		// form. For example, normal and cancelled both checked give " in ('NORMAL', 'CANCELADO'"
		// before the closing parenthesis is added below.
		StringBuilder sbStatus = new StringBuilder();
		if (!todosStatus) {
			if (normal)
				sbStatus.append(sbStatus.toString().equals("") ? (" in ('" + StatusNFSeRpsEnum.NORMAL + "'")
						: (", '" + StatusNFSeRpsEnum.NORMAL + "'"));
			if (cancelados)
				sbStatus.append(sbStatus.toString().equals("") ? (" in ('" + StatusNFSeRpsEnum.CANCELADO + "'")
						: (", '" + StatusNFSeRpsEnum.CANCELADO + "'"));
		} else {
			sbStatus = null;
		}
		parm.put("status", sbStatus == null ? " = 'TODOS'" : sbStatus.toString() + ")");

		// The start date goes through zerarHoras and the end date through ultimaHoras, and both
		// are wrapped as java.sql.Timestamp.
		parm.put("dataInicial", new Timestamp(DateHelper.zerarHoras(dataInicial).getTime()));
		parm.put("dataFinal", new Timestamp(DateHelper.ultimaHoras(dataFinal).getTime()));
		parm.put("imagem", ImageHelper.getImagemLogo());

		return parm;
	}
}
