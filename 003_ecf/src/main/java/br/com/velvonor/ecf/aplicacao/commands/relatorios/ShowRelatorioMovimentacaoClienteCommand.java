/*
 * Asks for a client and a period in a dialog and generates the client movement summary report.
 * execute keeps the dialog in a field that getParametros reads afterwards. From it come the dates,
 * the client id, the settled and open flags and the type, alongside the logged-in company id and
 * the logo.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.RelatorioMovimentacaoCliente;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowRelatorioMovimentacaoClienteCommand extends VelvonorReportCommand {
	
	private RelatorioMovimentacaoCliente pvcd;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		pvcd = new RelatorioMovimentacaoCliente();
		if (pvcd.open() == Window.OK) {
			gerarRelatorio(Relatorios.RESUMO_MOVIMENTACAO_CLIENTE, "Não foi encontrado nenhum resultado com os dados informados.");
		}
		
		return null;
	}

	/**
	 * Joins the items as single-quoted, comma-separated text, e.g. ["A", "B"] gives "'A','B'"; an
	 * empty list gives an empty string.
	 */
	public String getForma(List<String> list) {
		String result = "";
		for (String forma : list) {
			if (!result.isEmpty()) {
				result += ",";				
			}
			result += "'" + forma + "'";
		}
		
		return result;
	}
	
	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametro = new HashMap<>();
		
		parametro.put("EMPRESAID", EmpresaHelper.getEmpresaLogada().getId());
		parametro.put("DATA_INICIAL", pvcd.getDataInicial());
		parametro.put("DATA_FINAL", pvcd.getDataFinal());
		parametro.put("CLIENTEID", pvcd.getClifor().getId());
		parametro.put("LIQUIDADA", pvcd.isLiquidadas());
		parametro.put("ABERTAS", pvcd.isAbertas());
		// A type of -1 is passed as null; any other type is passed as is.
		parametro.put("TIPO", pvcd.getTipo() == -1 ? null : pvcd.getTipo());
		parametro.put("IMAGEM", ImageHelper.getImagemLogo());
		return parametro;
	}
}
