/*
 * Opens a ranking of sold products once its parameter dialog is confirmed. When a supplier was
 * chosen it uses the supplier-specific report, and otherwise the general one. getParametros
 * adjusts the date range through DateHelper and joins the selected department and subdepartment
 * ids into comma-separated strings. It also maps the dialog's order code to a sort expression. The
 * dialog and supplier are fields set in execute and read later by getParametros.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRankingProdutosVendidosDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowRankingProdutosVendidosCommand extends VelvonorReportCommand{
	private ParametrosRankingProdutosVendidosDialog dialog;
	private ClienteFornecedor fornecedor;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametrosRankingProdutosVendidosDialog();
		if (dialog.open() == Window.OK){
			// Kept in a field so that getParametros adds the "fornecedor" id only on the supplier
			// report path.
			this.fornecedor = dialog.getClifor();
			if(this.fornecedor != null){
				gerarRelatorio(Relatorios.RANKING_PRODUTOS_VENDIDOS_FORNECEDOR,"Não foi encontrado nenhuma venda com os dados informados.");
			}
			else{
				gerarRelatorio(Relatorios.RANKING_PRODUTOS_VENDIDOS,"Não foi encontrado nenhuma venda com os dados informados.");
			}
		}
		return null;
	}

	@Override
	public Map<String, Object> getParametros() {
		Map<String,Object> param = new HashMap<String, Object>();
		param.put("dataInicial", DateHelper.zerarHoras(dialog.getDataInicial()));
		param.put("dataFinal", DateHelper.ultimaHoras(dialog.getDataFinal()));
		param.put("departamento", getListDepartamentos(dialog.getListDepartamentos()));
		param.put("subdepartamento", getListSubDepartamentos(dialog.getListSubdepartamento()));

		if(this.fornecedor != null)
			param.put("fornecedor", this.fornecedor.getId());

		// V sorts by total and L by net total; any other code falls through to sorting by quantity
		// first.
		if(this.dialog.getOrdem().equalsIgnoreCase("V"))
			param.put("ordem", "total desc, totalliquido");
		else if(this.dialog.getOrdem().equalsIgnoreCase("L"))
			param.put("ordem", "totalliquido desc");
		else
			param.put("ordem", "quantidade desc, totalliquido desc, total");

		param.putAll(getParametrosRodapeWithEmpresa());
		return param;
	}

	/**
	 * Joins ids with commas and no spaces: ids 3, 7 and 9 give "3,7,9", and an empty list gives an
	 * empty string.
	 */
	protected String getListDepartamentos(List<Departamento> departamentos) {
		String retorno = "";
		for(Departamento dpt : departamentos){
			if(retorno.isEmpty())
				retorno = ""+dpt.getId();
			else
				retorno += ","+dpt.getId();
		}
		return retorno;
	}

	/**
	 * Same joining rule as getListDepartamentos, applied to subdepartment ids.
	 */
	protected String getListSubDepartamentos(List<Subdepartamento> subdepartamentos) {
		String retorno = "";
		for(Subdepartamento subDepartamento : subdepartamentos){
			if(retorno.isEmpty())
				retorno = ""+subDepartamento.getId();
			else
				retorno += ","+subDepartamento.getId();
		}
		return retorno;
	}
}
