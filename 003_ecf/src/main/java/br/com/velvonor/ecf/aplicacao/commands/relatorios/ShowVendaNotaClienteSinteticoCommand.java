/*
 * Opens the client and date-range dialog. When the user confirms with OK, it asks for the
 * synthetic sales-by-note-per-client report. The parameter map reuses the dialog instance stored
 * in a field, so execute has to run before getParametros.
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

public class ShowVendaNotaClienteSinteticoCommand extends VelvonorReportCommand {

	/**
	 * Assigned only in execute, so getParametros would fail with a NullPointerException before the
	 * first execute.
	 */
	private ParametrosRelatorioNotaClienteDialog prvcd;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		prvcd = new ParametrosRelatorioNotaClienteDialog();
		if (prvcd.open() == Window.OK) {
			gerarRelatorio(Relatorios.VENDA_NOTA_CLIENTE_SINTETICO, "Não foi encontrado nenhuma venda com os dados informados.");
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {

		ClienteFornecedor clifor = prvcd.getCliente();
		Date dtInicial = prvcd.getDataInicial();
		Date dtFinal = prvcd.getDataFinal();

		HashMap<String,Object> map = new HashMap<String,Object>();
		// Both branches put "usuario", so the key is always there. With no client, it maps to
		// null.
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
