/*
 * Generates the overdue-debts report in summary or detailed form. execute copies the dialog's
 * dates, customer id and summary flag into fields before choosing the report. getParametros builds
 * the parameters from those fields, so it depends on execute having run first.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.RelatorioInadimplentesDialog;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowRelatorioInadimplentesCommand extends VelvonorReportCommand {

	private Date dataInicial;
	private Date dataFinal;
	private boolean isResumido;
	private Long clienteId;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		RelatorioInadimplentesDialog dialogRelatorio = new RelatorioInadimplentesDialog();
		if (dialogRelatorio.open() == Dialog.OK) {
			dataInicial = dialogRelatorio.getDataInicial();
			dataFinal = dialogRelatorio.getDataFinal();
			clienteId = dialogRelatorio.getClienteId();
			// Stored because getParametros checks it again to decide whether to add CLIENTE.
			isResumido = dialogRelatorio.isResumido();
			if (isResumido) {
				gerarRelatorio(Relatorios.INADIMPLENTES_RESUMIDO, "Não existe nehum débito no sistema!");
			} else {
				gerarRelatorio(Relatorios.INADIMPLENTES_DETALHADO, "Não existe nehum débito no sistema!");
			}
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {

		Map<String, Object> parametros = Maps.newHashMap();
		parametros.put("EMPRESA", EmpresaHelper.getEmpresaLogada().getId());
		parametros.put("DATAINICIAL", this.dataInicial);
		parametros.put("DATAFINAL", this.dataFinal);
		parametros.put("IMAGEM", ImageHelper.getImagemLogo());
		parametros.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getNomeFantasia());

		if (!isResumido) {
			// The Long is unboxed for this comparison, so a null id throws NullPointerException.
			// An id of zero is replaced by null before being sent.
			if (this.clienteId == 0l) {
				this.clienteId = null;
			}
			parametros.put("CLIENTE", this.clienteId);
		}
		return parametros;
	}
}
