/*
 * Opens a department-sales dialog and, on OK, chooses one of four reports by two answers: whether
 * all sales are included and whether grouping is by department. getParametros turns the dialog's
 * dates, document-type flags, employee, client and department into a parameter map. It adds an
 * "ordem" key only for the subdepartment and brand groupings. The dialog lives in a field set by
 * execute, which must therefore run before getParametros.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.dialogs.ParametrosVendasDepartamentoDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowVendasDepartamentoCommand extends VelvonorReportCommand {
	/**
	 * Created in execute. getParametros reads from it and would fail if execute had not run.
	 */
	private ParametrosVendasDepartamentoDialog dialog;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametrosVendasDepartamentoDialog();
		if (dialog.open() == Window.OK) {
			// The "todas vendas" choice picks between the two report families. Grouping "D",
			// compared case-insensitively, then picks the per-department report, and any other
			// grouping picks the grouped variant. For example, todasVendas=false with grouping "m"
			// gives VENDAS_DEPARTAMENTO_AGRUPAMENTO.
			if (dialog.getTodasVendas()) {
				if (dialog.getAgrupamento().equalsIgnoreCase("D")) {
					gerarRelatorio(Relatorios.VENDAS_DEPARTAMENTO_TODAS_VENDAS, "Não foi encontrado nenhuma venda com os dados informados.");
				} else {
					gerarRelatorio(Relatorios.VENDAS_DEPARTAMENTO_AGRUPAMENTO_TODAS_VENDAS, "Não foi encontrado nenhuma venda com os dados informados.");
				}
			} else {
				if (dialog.getAgrupamento().equalsIgnoreCase("D")) {
					gerarRelatorio(Relatorios.VENDAS_DEPARTAMENTO, "Não foi encontrado nenhuma venda com os dados informados.");
				} else {
					gerarRelatorio(Relatorios.VENDAS_DEPARTAMENTO_AGRUPAMENTO, "Não foi encontrado nenhuma venda com os dados informados.");
				}
			}
		}
		return null;
	}

	@Override
	public Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();
		Funcionario funcionario = dialog.getFuncionario();
		ClienteFornecedor cliente = dialog.getCliente();
		Departamento departamento = dialog.getDepartamento();

		param.put("dataInicial", dialog.getDataInicial());
		param.put("dataFinal", dialog.getDataFinal());
		param.put("auxiliarVenda", dialog.isAuxiliarVenda());
		param.put("notaFiscal", dialog.isNotaFiscal());
		param.put("notaFiscalConsumidor", dialog.isNotaFiscalConsumidor());
		param.put("cupomFiscal", dialog.isSat());
		param.put("trocaDevolucao", dialog.isTrocaDevolucao());
		// Forwards the dialog's choice about using the total value to the report unchanged.
		param.put("considerarValorTotal", dialog.isConsiderarValorTotal());

		if (funcionario == null) {
			param.put("funcionario", null);
		} else {
			param.put("funcionario", funcionario.getId());
		}

		if (cliente == null) {
			param.put("cliente", null);
		} else {
			param.put("cliente", cliente.getId());
		}

		if (departamento == null) {
			param.put("departamento", null);
		} else {
			param.put("departamento", departamento.getId());
		}
		
		// Only "S" and "M" set "ordem". For "D" or any other grouping the key is left out of the
		// map entirely, rather than mapped to null, so the report sees whatever happens for a
		// missing parameter.
		if (dialog.getAgrupamento().equalsIgnoreCase("S")) {
			param.put("ordem", "subdepartamento");
		} else if (dialog.getAgrupamento().equalsIgnoreCase("M")) {
			param.put("ordem", "marca");
		}
		
		// The common footer and company parameters are merged last, so they overwrite any key of
		// the same name set above.
		param.putAll(getParametrosRodapeWithEmpresa());
		return param;
	}
}
