/*
 * Opens the products-on-offer dialog and, on OK, generates the promotion report when the chosen
 * type is "P" in any case, or the clearance report for any other type. getParametros reads the
 * same dialog, assigned in execute, for the period and the optional product.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametroRelatorioProdutosEmOferta;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;

public class ShowOfertaProdutoCommand extends VelvonorReportCommand {

	private ParametroRelatorioProdutosEmOferta dialog;

	public ShowOfertaProdutoCommand() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametroRelatorioProdutosEmOferta();
		if (dialog.open() == WizardDialog.OK) {
			if(dialog.getTipo().equalsIgnoreCase("P"))
			{
				gerarRelatorio(Relatorios.PROMOCAO_PRODUTOS, "Não foi encontrado nenhum resultado com os dados informados.");
			}
			else
			{
				gerarRelatorio(Relatorios.LIQUIDACAO_PRODUTOS, "Não foi encontrado nenhum resultado com os dados informados.");
			}
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();

		param.put("dataInicial", dialog.getDataInicial());
		param.put("dataFinal", dialog.getDataFinal());
		param.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
		// The footer text joins the logged company's corporate name and formatted CNPJ with " - ".
		// The product id is null when no product is chosen, and subreports are resolved from the
		// reports path.
		param.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " +EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
		param.put("produto", (dialog.getProduto() != null) ? dialog.getProduto().getId() : null);
		param.put("SUBREPORT_DIR", reportsPath());

		return param;
	}

}
