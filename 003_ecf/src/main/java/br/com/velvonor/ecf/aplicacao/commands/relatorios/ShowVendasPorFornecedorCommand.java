/*
 * Opens a dialog for supplier and date range and, when the user confirms, generates the
 * sales-by-supplier report. getParametros reads the dialog field set in execute, so execute must
 * have run first. getParametros also adds the logged-in company's id, footer text and logo.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioVendasPorFornecedorDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowVendasPorFornecedorCommand extends VelvonorReportCommand {
	
	private ParametrosRelatorioVendasPorFornecedorDialog dialog;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		dialog = new ParametrosRelatorioVendasPorFornecedorDialog();
		
		if(dialog.open() == Dialog.OK) {
			
			gerarRelatorio(Relatorios.VENDAS_POR_FORNECEDOR, "Não foi encontrado nenhuma venda com os dados informados.");
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<>();
		
		// Only the supplier id is sent; with no supplier chosen, the key holds a null value.
		param.put("fornecedor", dialog.getFornecedor() != null ? dialog.getFornecedor().getId() : null);
		param.put("dataInicial",dialog.getDataInicial());
		param.put("dataFinal", dialog.getDataFinal());
		param.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
		// Footer text is built here by hand as company name, a dash, then the formatted CNPJ.
		param.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
		param.put("imagem", ImageHelper.getImagemLogo());
		
		return param;
	}

}
