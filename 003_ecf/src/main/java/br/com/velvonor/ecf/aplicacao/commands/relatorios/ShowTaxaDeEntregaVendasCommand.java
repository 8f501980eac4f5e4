/*
 * Asks for a client and a date range in a dialog and, on OK, generates the delivery-fee-per-sale
 * report. getParametros reads the dialog field set by execute. It returns the client id or null,
 * both dates unchanged, and the base class footer and company entries.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.dialogs.ParametrosTaxaEntregaVendasDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowTaxaDeEntregaVendasCommand extends VelvonorReportCommand {

	/**
	 * Null until execute runs, and getParametros depends on it.
	 */
	private ParametrosTaxaEntregaVendasDialog dialog;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametrosTaxaEntregaVendasDialog(ShellHelper.getActiveShell());
		if(dialog.open() == Dialog.OK) {
			 gerarRelatorio(Relatorios.TAXA_ENTREGA_VENDAS,"Não foi encontrado nenhuma venda com os dados informados.");
		}
		return null;
	}

	@Override
	public Map<String, Object> getParametros() {
		
		Map<String, Object> param = new HashMap<>();
		
		ClienteFornecedor cliente = dialog.getCliente();
		Date dtInicial = dialog.getDataInicial();
		Date dtFinal = dialog.getDataFinal();
		
		// When no client is selected, an explicit null is stored under the cliente key rather than
		// leaving the key out.
		if (cliente == null) {
			param.put("cliente", null);
		} else {
			param.put("cliente", cliente.getId());
		}
		
		param.put("dataInicial", dtInicial);
		param.put("dataFinal", dtFinal);
	
		// These entries are added last, so footer entries win over any key of the same name.
		param.putAll(getParametrosRodapeWithEmpresa());
		
		return param;
	}
	
}
