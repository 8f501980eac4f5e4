/*
 * Collects department, subdepartment, brand, product and NCM filters and generates the
 * NCM-by-product report. A fresh dialog is created on each execute and kept in a field for
 * getParametros. That method adds the company footer parameters and the chosen filters.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioNCMProdutoDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowRelatorioNCMProdutoCommand extends VelvonorReportCommand {

	private ParametrosRelatorioNCMProdutoDialog dialog;

	public ShowRelatorioNCMProdutoCommand() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametrosRelatorioNCMProdutoDialog();
		if (dialog.open() == Window.OK) {
			gerarRelatorio(Relatorios.RELATORIO_NCM_PRODUTO, "Não encontrado nenhum registro com os parâmetros informados");
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametros = new HashMap<>();
		parametros.putAll(getParametrosRodapeWithEmpresa());
		// Each entity filter is sent as its id, or null when nothing was chosen in that field; the
		// NCM value is passed exactly as the dialog returns it.
		parametros.put("departamento", dialog.getDepartamento() != null ? dialog.getDepartamento().getId() : null);
		parametros.put("subdepartamento", dialog.getSubdepartamento() != null ? dialog.getSubdepartamento().getId() : null);
		parametros.put("marca", dialog.getMarca() != null ? dialog.getMarca().getId() : null);
		parametros.put("produto", dialog.getProduto() != null ? dialog.getProduto().getId() : null);
		parametros.put("ncm", dialog.getNcm());
		return parametros;
	}
}
