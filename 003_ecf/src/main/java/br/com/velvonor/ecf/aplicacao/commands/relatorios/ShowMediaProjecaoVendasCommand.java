/*
 * Opens the sales average and projection dialog and generates the report only on OK. getParametros
 * turns the dialog's two day counts into a projection factor and passes it with the date range,
 * optional department, subdepartment, brand and product ids, the logged company and an ordering
 * string.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.ParametrosMediaProjecaoVendasDialog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowMediaProjecaoVendasCommand extends VelvonorReportCommand {

	private ParametrosMediaProjecaoVendasDialog dialog;

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		dialog = new ParametrosMediaProjecaoVendasDialog();

		if(dialog.open() == Window.OK) {
			gerarRelatorio(Relatorios.MEDIA_PROJECAO_VENDAS, "Não foi encontrado nenhuma venda com os dados informados.");
		}

		return null;
	}

	@Override
	public Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();
		Produto produto = dialog.getProduto();
		// Both counts get 1 added, so a filter of 0 days counts as 1 and the division below never
		// divides by zero. Projection 29 and search 14 give 30 / 15 = 2.
		double qtDiasProjecao = dialog.getDiasFiltroProjecao()+1;
		double qtDiasBusca = dialog.getDiasFiltroBusca()+1;

		double formula = (qtDiasProjecao / qtDiasBusca);
		BigDecimal formulaProjecao = MoneyHelper.arredondarDouble(formula);

		// When rounding turns a very small ratio into zero, the factor falls back to 1, so the
		// value passed is never zero.
		if(formulaProjecao.compareTo(BigDecimal.ZERO) == 0) {
			formulaProjecao = BigDecimal.ONE;
		}

		param.put("dataInicial", DateHelper.zerarHoras(dialog.getDataInicial()));
		param.put("dataFinal", DateHelper.ultimaHoras(dialog.getDataFinal()));
		param.put("formulaProjecao", formulaProjecao);
		param.put("qtDiasFiltroBusca", qtDiasBusca);
		param.put("qtDiasFiltroProjecao", qtDiasProjecao);
		// Each optional filter is passed as the chosen entity's id, or null when nothing was
		// selected.
		param.put("departamento", dialog.getDepartamento() != null ? dialog.getDepartamento().getId() : null);
		param.put("subdepartamento", dialog.getSubdepartamento() != null ? dialog.getSubdepartamento().getId() : null);
		param.put("marca", dialog.getMarca() != null ? dialog.getMarca().getId() : null);
		param.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
		param.put("produto", produto == null ? null : produto.getId());

		// "V" orders by total descending, "L" by net total, and any other value by quantity
		// descending; the chosen text is passed as an ORDER BY-style column list.
		if(dialog.getOrdem().equalsIgnoreCase("V")) {
			param.put("ordem", "total desc, totalliquido");
		} else if(dialog.getOrdem().equalsIgnoreCase("L")) {
			param.put("ordem", "totalliquido");
		} else {
			param.put("ordem", "quantidade desc, totalliquido desc, total");
		}

		param.putAll(getParametrosRodapeWithEmpresa());
		return param;

	}
}
