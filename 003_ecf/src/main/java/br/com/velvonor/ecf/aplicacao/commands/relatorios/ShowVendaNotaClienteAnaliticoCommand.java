/*
 * Opens a dialog for a client and a date range. When the user confirms with OK, it asks the
 * inherited report code for the analytic sales-by-note-per-client report, with the message used
 * when no sale matches. getParametros reads the same dialog instance kept in a field, so execute
 * must run before it.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioNotaClienteDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowVendaNotaClienteAnaliticoCommand extends VelvonorReportCommand {

	/**
	 * Stays null until execute assigns it, so calling getParametros first would throw a
	 * NullPointerException.
	 */
	private ParametrosRelatorioNotaClienteDialog prvcd;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		prvcd = new ParametrosRelatorioNotaClienteDialog();
		if (prvcd.open() == Window.OK) {
			gerarRelatorio(Relatorios.VENDA_NOTA_CLIENTE_ANALITICO, "Não foi encontrado nenhuma venda com os dados informados.");
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		ClienteFornecedor clifor = prvcd.getCliente();
		Date dtInicial = prvcd.getDataInicial();
		Date dtFinal = prvcd.getDataFinal();

		Map<String,Object> map = new HashMap<String,Object>();
		// The "usuario" key is put in both branches, so the map always holds it, mapped to null
		// when no client was chosen.
		if(clifor != null){
			map.put("usuario", clifor.getId());
		}else{
			map.put("usuario", null);
		}
		map.put("dataInicial", dtInicial);
		map.put("dataFinal", dtFinal);
		map.putAll(getParametrosRodapeWithEmpresa());

		return map;
	}
}
