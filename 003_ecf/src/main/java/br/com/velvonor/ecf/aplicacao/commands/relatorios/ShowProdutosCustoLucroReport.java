/*
 * Runs the cost-versus-profit report, first asking for a price table only when the logged company
 * uses per-product price tables; in that case, cancelling the dialog skips the report.
 * getParametros sends the chosen table's id, or null when no dialog was opened or no table was
 * chosen, alongside the footer and company entries.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametroRelatorioCustoXLucroDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowProdutosCustoLucroReport extends VelvonorReportCommand {

	ParametroRelatorioCustoXLucroDialog prrc;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()){
			prrc = new ParametroRelatorioCustoXLucroDialog();
			if (prrc.open() == Window.OK) {
				gerarRelatorio(Relatorios.RELATORIO_CUSTO_X_LUCRO, "Não foi encontrado nenhum produto ativo");
			}
		}else
		gerarRelatorio(Relatorios.RELATORIO_CUSTO_X_LUCRO, "Não foi encontrado nenhum produto ativo");
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("tabelaPreco", prrc == null ? null : prrc.getTabela() !=  null ?prrc.getTabela().getId() : null);
		param.putAll(this.getParametrosRodapeWithEmpresa());
		return param;
	}
}
