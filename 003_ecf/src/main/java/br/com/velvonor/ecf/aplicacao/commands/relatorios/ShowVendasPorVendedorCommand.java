/*
 * Shows the sales-by-seller dialog and, on OK, generates either the detailed or the summarized
 * seller report, depending on the dialog's detail flag. Both reports share one parameter map built
 * in getParametros from the dialog field that execute assigns. The map holds document-type flags,
 * seller id, dates, selected companies, ordering and footer data.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.dialogs.ParametrosVendasPorVendedorDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowVendasPorVendedorCommand extends VelvonorReportCommand {

	private ParametrosVendasPorVendedorDialog dialog;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		dialog = new ParametrosVendasPorVendedorDialog(ShellHelper.getActiveShell());
		
		if(dialog.open() == Dialog.OK) {
			
			// Both layouts take the same parameters; only the chosen report differs.
			if(dialog.isDetalhado()) {
				gerarRelatorio(Relatorios.VENDAS_VENDEDOR, "Não foi encontrado nenhuma venda com os dados informados.");
			} else {
				gerarRelatorio(Relatorios.VENDAS_VENDEDOR_RESUMIDO, "Não foi encontrado nenhuma venda com os dados informados.");
			}
			
			
		}
		
		return null;
	}
	
	@Override
	public Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<>();
		
		Funcionario funcionario = dialog.getFuncionario();
		Date dtInicial = dialog.getDataInicial();
		Date dtFinal = dialog.getDataFinal();
		
		param.put("auxiliarVenda", dialog.isAuxiliarVenda());
		param.put("notaFiscal", dialog.isNotaFiscal());
		param.put("notaFiscalConsumidor", dialog.isNotaFiscalConsumidor());
		// The SAT flag is mapped to the cupomFiscal key.
		param.put("cupomFiscal", dialog.isSat());
		param.put("trocaDevolucao", dialog.isTrocaDevolucao());
		
		if(funcionario == null) {
			param.put("funcionario", null);
		} else {
			param.put("funcionario", funcionario.getId());
		}
		
		// Only the start date goes through DateHelper.zerarHoras; the end date is passed exactly
		// as the dialog returns it.
		param.put("dataInicial", DateHelper.zerarHoras(dtInicial));
		param.put("dataFinal", dtFinal);
		// Footer text is company name, a dash, then the formatted CNPJ.
		param.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial()+ " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
		param.put("imagem", ImageHelper.getImagemLogo());
		
		param.put("empresas", dialog.getEmpresas());
		param.put("order", dialog.getOrder());
		// isSomenteVendedor feeds the key somenteComVendedor.
		param.put("somenteComVendedor", dialog.isSomenteVendedor());

		return param;

	}

}
