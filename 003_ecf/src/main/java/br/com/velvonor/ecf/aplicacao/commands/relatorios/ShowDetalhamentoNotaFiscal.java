/*
 * Produces the invoice detail report. execute opens a parameter dialog and, only when it is
 * confirmed, asks the inherited gerarRelatorio for DETALHAMENTO_NOTA with a not-found message.
 * executeCaixa requests the same report with no dialog, an empty message and false. getParametros
 * returns the map given to the constructor when there is one; otherwise it reads every filter from
 * the dialog stored by execute.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametroRelatorioDetalhamentoNotaFiscal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowDetalhamentoNotaFiscal extends VelvonorReportCommand {

	private ParametroRelatorioDetalhamentoNotaFiscal dialog;

	private Map<String, Object> parametros = null;

	public ShowDetalhamentoNotaFiscal(Map<String, Object> parametros) {
		this.parametros = parametros;
	}

	public ShowDetalhamentoNotaFiscal() {

	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametroRelatorioDetalhamentoNotaFiscal();
		if (dialog.open() == Window.OK) {
			gerarRelatorio(Relatorios.DETALHAMENTO_NOTA,
					"Não foi encontrado nenhuma nota com os dados informados.");
		}

		return null;
	}

	public Object executeCaixa() {
		gerarRelatorio(Relatorios.DETALHAMENTO_NOTA, "", false);
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		// A map passed to the constructor takes precedence, and the dialog is then not read at
		// all.
		if (parametros != null) {
			return parametros;
		}

		Map<String, Object> map = new HashMap<String, Object>();
		// Both ends of the range go through DateHelper and are then formatted with the pattern
		// yyyy-MM-dd HH:mm:ss, so the report receives text rather than Date objects.
		map.put("DATA_INICIAL", FormatterHelper.formatDataMask(
				DateHelper.zerarHoras(dialog.getDataInicial()),
				"yyyy-MM-dd HH:mm:ss"));
		map.put("DATA_FINAL", FormatterHelper.formatDataMask(
				DateHelper.ultimaHoras(dialog.getDataFinal()),
				"yyyy-MM-dd HH:mm:ss"));
		// With no customer or carrier chosen, the key is still put, with a null value.
		map.put("CLIENTEID", dialog.getCliente() != null ? dialog.getCliente()
				.getId() : null);
		map.put("TRANSPORTADORID",
				dialog.getTransportador() != null ? dialog.getTransportador()
						.getId() : null);
		// The document-type checkboxes are passed as individual boolean keys.
		map.put("NFE", dialog.isNfe());
		map.put("NFCE", dialog.isNfce());
		map.put("auxiliar_venda", dialog.isAuxiliar());
		map.put("cupom_fiscal", dialog.isCfe());
		map.put("trocaDevolucao", dialog.isTrocaDevolucao());

		map.putAll(getParametrosRodapeWithEmpresa());

		return map;
	}

}
