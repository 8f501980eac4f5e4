/*
 * Opens a sales-report dialog and, on OK, picks one of three report layouts by the model string
 * the dialog returns. getParametros turns the dialog's filters into a parameter map: document-type
 * flags, location, register, employee, client, dates, companies, price table and sort order. It
 * sets the footer and logo keys itself rather than through getParametrosRodapeWithEmpresa. Both
 * methods read the dialog field that execute creates, so execute must run first.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.dialogs.ParametrosVendasAnaliticoDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowVendasAnaliticoCommand extends VelvonorReportCommand {

	/**
	 * Created in execute with the active shell as parent. getParametros reads every filter from
	 * it.
	 */
	private ParametrosVendasAnaliticoDialog dialog;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametrosVendasAnaliticoDialog(ShellHelper.getActiveShell());
		if (dialog.open() == Window.OK) {
			// "TABELAPRECO" and "SIMPLIFICADO" pick their own layouts. Any other model value,
			// "DETALHADO" included, falls through to the detailed layout.
			if(dialog.getModelo().equals("TABELAPRECO")){
				gerarRelatorio(Relatorios.VENDAS_ANALITICO_DETALHADO_TABELA_PRECO, "Não foi encontrado nenhuma venda com os dados informados.");
			}else if(dialog.getModelo().equals("SIMPLIFICADO")){
				gerarRelatorio(Relatorios.VENDAS_ANALITICO_SIMPLIFICADO, "Não foi encontrado nenhuma venda com os dados informados.");
			}else{
				gerarRelatorio(Relatorios.VENDAS_ANALITICO_DETALHADO, "Não foi encontrado nenhuma venda com os dados informados.");
			}
			
		}
		return null;
	}

	@Override
	public Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();
		Funcionario funcionario = dialog.getFuncionario();
		ClienteFornecedor cliente = dialog.getCliente();
		Date dtInicial = dialog.getDataInicial();
		Date dtFinal = dialog.getDataFinal();
		boolean tipoDoc = dialog.isTipoDocumento();
		boolean vendedor = dialog.isVendedor();
		boolean semAgrupamento = dialog.isSemAgrupamento();

		param.put("auxiliarVenda", dialog.isAuxiliarVenda());
		param.put("notaFiscal", dialog.isNotaFiscal());
		param.put("notaFiscalConsumidor", dialog.isNotaFiscalConsumidor());
		param.put("cupomFiscal", dialog.isSat());
		param.put("trocaDevolucao", dialog.isTrocaDevolucao());
		param.put("municipio", dialog.getMunicipioSelecionado() != null ? dialog.getMunicipioSelecionado().getId() : null);
		param.put("estado", dialog.getEstadoSelecionado() != null ? dialog.getEstadoSelecionado().getId() : null);
		param.put("caixa", dialog.getCaixa() != null ? dialog.getCaixa().getId() : null);
		param.put("diferencaMes", dialog.getDiferencaMes());
		// Passes the reports folder path, presumably for subreport lookup.
		param.put("SUBREPORT_DIR", reportsPath());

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
		// When a register is chosen, both dates are sent as null so that the register alone
		// filters the sales. For example, a register plus a one-month range still yields null
		// dates.
		param.put("dataInicial", dialog.getCaixa() != null ? null : dtInicial); // Ignora data se houver caixa
		param.put("dataFinal", dialog.getCaixa() != null ? null : dtFinal);   // Ignora data se houver caixa
		// The sort order comes from the dialog's grouping choices, resolved by getOrder below.
		param.put("order", getOrder(tipoDoc, vendedor, semAgrupamento));
		// The footer text joins the logged-in company's legal name and formatted CNPJ with " - ".
		param.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
		param.put("imagem", ImageHelper.getImagemLogo());
		param.put("empresas", dialog.getEmpresas());
		param.put("totalEmpresas", dialog.getTotalEmpresas());
		param.put("tabelapreco", (dialog.getTabelaPrecoSelecionada()!= null)? dialog.getTabelaPrecoSelecionada().getId() : null);
		
		// Only the exact model "DETALHADO" sets this flag to true. "TABELAPRECO" leaves both this
		// flag and "simplificado" false, even though it still prints a detailed price-table
		// layout.
		if(dialog.getModelo().equals("DETALHADO")){
			param.put("detalhado", true);
		}else{
			param.put("detalhado", false);
		}
		
		if(dialog.getModelo().equals("SIMPLIFICADO")){
			param.put("simplificado", true);
		}else{
			param.put("simplificado", false);
		}
		
		return param;
	}

	/**
	 * Returns a column list for the "order" key, testing the flags in priority order: seller
	 * first, then document type, then no grouping. For example, vendedor=false, tipoDoc=false and
	 * semAgrupamento=true gives "mes". With all three false it gives "nome_estado, nomefantasia".
	 */
	public String getOrder(boolean tipoDoc, boolean vendedor, boolean semAgrupamento) {
		StringBuilder orderBy = new StringBuilder();
		if (vendedor) {
			orderBy.append("nome");
		} else {
			if (tipoDoc) {
				orderBy.append("origem");
			} else {
				if (semAgrupamento) {
					orderBy.append("mes");
				} else {
					orderBy.append("nome_estado, nomefantasia");
				}
			}
		}
		return orderBy.toString();
	}
}
