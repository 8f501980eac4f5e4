/*
 * Opens a dialog of filters for cancelled items and, on OK, generates that report. getParametros
 * reads the same dialog, stored in a field by execute, and maps each optional selection to its id.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametroRelatorioItensCanceladosDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowRelatorioItensCanceladosCommand extends VelvonorReportCommand {

	private ParametroRelatorioItensCanceladosDialog prrc;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		prrc = new ParametroRelatorioItensCanceladosDialog();
		if (prrc.open() == Dialog.OK) {
			// These inherited flags are set before gerarRelatorio, so that call sees automatic
			// printing off and viewing on.
			setImprimirAutomaticamente(false);
			setVisualizar(true);
			gerarRelatorio(Relatorios.RELATORIO_ITENS_CANCELADOS);
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametro = new HashMap<String, Object>();
		parametro.put("DATA_INICIAL", prrc.getDataInicial());
		parametro.put("DATA_FINAL", prrc.getDataFinal());
		// Each optional filter is sent as its id, or as null when nothing is selected. Unlike the
		// customer record report, every key is always present.
		parametro.put("RESPONSAVEL", prrc.getResponsavel() == null ? null : prrc.getResponsavel().getId());
		parametro.put("CLIENTE", prrc.getCliente() == null ? null : prrc.getCliente().getId());
		parametro.put("CONTA",prrc.getContaSelecionada() == null ? null : prrc.getContaSelecionada().getId());
		parametro.put("CARTAO", prrc.getCartaoSelecionado() == null ? null : prrc.getCartaoSelecionado().getId());
		parametro.put("MESA",prrc.getMesaSelecionada() == null ? null : prrc.getMesaSelecionada().getId());
		parametro.put("AGRUPAMENTO", prrc.getAgrupamento());
		// The company id comes from the logged-in company, not from the dialog.
		parametro.put("EMPRESA", EmpresaHelper.getEmpresaLogada().getId());
		parametro.put("imagem", ImageHelper.getImagemLogo());
		parametro.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
		return parametro;
	}
}
