/*
 * Opens a dialog for a date range and an optional customer and, on OK, generates the product
 * returns and exchanges report. The dialog is held in a field because getParametros reads its
 * values after execute has opened it.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.dialogs.ParametroRelatorioDevolucoesTrocasProdutos;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowRelatorioDevolucoesTrocasProdutosCommand extends VelvonorReportCommand {

	private ParametroRelatorioDevolucoesTrocasProdutos dialog;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametroRelatorioDevolucoesTrocasProdutos();
		if (dialog.open() == Dialog.OK) {
			gerarRelatorio(Relatorios.RELATORIO_DEVOLUCOES_TROCAS_PRODUTOS, "Nenhuma Devolução/Troca de produto encontrado com os parâmetros informados.");
		}
		return null;
	}
	
	@Override
	protected Map<String, Object> getParametros() {
		Date dataInicial = dialog.getDataInicial();
		Date dataFinal = dialog.getDataFinal();
		ClienteFornecedor cliente = dialog.getCliente();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("dataInicial", dataInicial);
		map.put("dataFinal", dataFinal);
		// Only the customer's id is passed. With no customer selected, the key is still present
		// with a null value.
		map.put("cliente", cliente == null ? null : cliente.getId());
		map.putAll(getParametrosRodapeWithEmpresa());
		// Put after the footer entries, so this value wins if the footer map also holds
		// SUBREPORT_DIR.
		map.put("SUBREPORT_DIR", reportsPath());
		return map;
	}

}
