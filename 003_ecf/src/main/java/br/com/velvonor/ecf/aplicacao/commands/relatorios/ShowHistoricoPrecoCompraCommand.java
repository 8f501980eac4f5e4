/*
 * Opens the purchase price history dialog and, only when it closes with OK, chooses one of three
 * report templates from the dialog's type and order choices before handing generation to the
 * inherited gerarRelatorio. getParametros reads the dialog kept in the field, so it only works
 * after execute has assigned it. Supplier and product go in as ids, or as null when none was
 * picked, next to the date range and the footer and company parameters.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.ParametrosHistoricoPrecoCompraDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowHistoricoPrecoCompraCommand extends VelvonorReportCommand {

	private ParametrosHistoricoPrecoCompraDialog dialog;

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		dialog = new ParametrosHistoricoPrecoCompraDialog();

		// Only a dialog result of OK generates a report; any other result leaves the command doing
		// nothing.
		if(dialog.open() == Window.OK) {

			// Type "C" leads to a purchase history report split by order, "P" for the product
			// template and anything else for the supplier one; any other type uses the sales
			// history template.
			if(dialog.getTipo().equals("C")) {

				if(dialog.getOrdem().equals("P")) {
					gerarRelatorio(Relatorios.HISTORICO_PRECO_COMPRA_PRODUTO,
							"Nenhum histórico de preço de compra foi encontrado com os dados informados");
				} else {
					gerarRelatorio(Relatorios.HISTORICO_PRECO_COMPRA_FORNECEDOR,
							"Nenhum histórico de preço de compra foi encontrado com os dados informados");
				}

			} else {

				gerarRelatorio(Relatorios.RELATORIO_HISTORICO_VENDA,
						"Nenhum histórico de preço de compra foi encontrado com os dados informados");

			}

		}

		return null;
	}

	@Override
	public Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();
		ClienteFornecedor fornecedor = dialog.getFornecedor();
		Produto produto = dialog.getProduto();
		param.put("dataInicial", dialog.getDataInicial());
		param.put("dataFinal", dialog.getDataFinal());

		// The "fornecedor" key is always put, holding null when no supplier was chosen, so the
		// report always receives the parameter.
		if(fornecedor == null) {
			param.put("fornecedor", null);
		} else {
			param.put("fornecedor", fornecedor.getId());
		}

		if(produto == null) {
			param.put("produtoId", null);
		} else {
			param.put("produtoId", produto.getId());
		}

		param.putAll(getParametrosRodapeWithEmpresa());
		return param;
	}
}
