/*
 * Collects an optional client and a date range through a dialog and, on OK, generates the
 * analytical NFC sales-per-client report. getParametros reads the dialog stored by execute. It
 * adds the NFC environment string from preferences and the base class footer and company entries.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioNotaClienteDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowVendaNfcClienteAnaliticoCommand extends VelvonorReportCommand {
	
	private ParametrosRelatorioNotaClienteDialog prvcd;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		prvcd = new ParametrosRelatorioNotaClienteDialog();
		if (prvcd.open() == Dialog.OK) {
			gerarRelatorio(Relatorios.NFC_CLIENTE_ANALITICO, "Não foi encontrado nenhuma venda com os dados informados.");
		}
		return null;
	}
	
	@Override
	protected Map<String, Object> getParametros() {
		
		ClienteFornecedor clifor = prvcd.getCliente();
		Date dtInicial = prvcd.getDataInicial();
		Date dtFinal = prvcd.getDataFinal();

		
		HashMap<String, Object> map = new HashMap<>();
		
		// With a client selected, its id goes under cliente. Otherwise null is put under the key
		// cliete, and no cliente key is added at all.
		if(clifor != null) {
			map.put("cliente", clifor.getId());
		} else {
			map.put("cliete", null);
		}
		
		map.put("dataInicial", dtInicial);
		map.put("dataFinal", dtFinal);
		// The NFC environment string is read from preferences each time the parameters are built.
		map.put("ambiente", PreferenciaHelper.getStringAmbienteNfc());
		map.putAll(getParametrosRodapeWithEmpresa());
		
		return map;
	}
}
