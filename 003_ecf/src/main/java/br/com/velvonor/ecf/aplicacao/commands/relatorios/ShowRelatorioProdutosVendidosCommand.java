/*
 * Prints the products-sold report in one of three layouts: A4, 80mm or 58mm. execute asks for
 * filters and a sheet type through a dialog. executeNoParametros prints without asking: the
 * imprimirA4 flag or the logged company's print parameters choose the layout. getParametros fills
 * the report map from the dialog when execute has created one. Otherwise it uses fixed defaults
 * scoped to the caixa field. getOrderRelatorio turns the dialog's grouping and order codes into
 * the ordering text sent as "order".
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FileHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.JasperReportsGenerator;
import br.com.velvonor.ecf.aplicacao.relatorio.RelatoriosEnum;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioProdutosVendidosDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowRelatorioProdutosVendidosCommand extends VelvonorReportCommand {

	/**
	 * Read only by executeNoParametros, so set it through setImprimirA4 before that call; when
	 * true it overrides the printer type saved in the company's print parameters.
	 */
	private boolean imprimirA4;
	/**
	 * Stays null until execute runs, and getParametros uses null to pick the default branch; once
	 * execute has run on an instance, later calls on that instance take the dialog's values.
	 */
	private ParametrosRelatorioProdutosVendidosDialog dialog;
	/**
	 * Read only in getParametros' default branch; when null, the "caixa", "dataInicial" and
	 * "dataFinal" entries are all null.
	 */
	private Caixa caixa;

	public ShowRelatorioProdutosVendidosCommand() {
		super();
	}
	
	public ShowRelatorioProdutosVendidosCommand(Caixa caixa){
		this.caixa = caixa;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		dialog = new ParametrosRelatorioProdutosVendidosDialog();
		if (dialog.open() == Window.OK) {

			// The sheet type is compared as text: "A4" and "80MM" each get their own layout, and
			// any other value falls through to the 58mm one.
			if (dialog.getTipoFolha().equals("A4")){
				gerarRelatorio(RelatoriosEnum.RELATORIO_PRODUTOS_VENDIDOS,
						"Não foi encontrado nenhum resultado com os dados informados.");
			} else if (dialog.getTipoFolha().equals("80MM")){
				// Both thermal layouts use the same left margin from the company's print
				// parameters, passed with a null last argument.
				gerarRelatorioJrxml(RelatoriosEnum.RELATORIO_PRODUTOS_VENDIDOS_80MM,
						ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftProdutosVendidos(), null);
			} else {
				gerarRelatorioJrxml(RelatoriosEnum.RELATORIO_PRODUTOS_VENDIDOS_58MM,
						ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftProdutosVendidos(), null);
			}
		}
		return null;
	}
	public Object executeNoParametros(){
		// Only paths with no dialog pass the extra false argument, unlike the matching calls in
		// execute.
		if (isImprimirA4()){
			gerarRelatorio(RelatoriosEnum.RELATORIO_PRODUTOS_VENDIDOS,
					"Não foi encontrado nenhum resultado com os dados informados.", false);
		} else if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraRelatorioProdutosVendidos().equals(TipoImpressoraEnum.IMPRESSAO_80MM)){
			gerarRelatorioJrxml(RelatoriosEnum.RELATORIO_PRODUTOS_VENDIDOS_80MM,
					ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftProdutosVendidos(), null, false);
		} else {
			// Any saved printer type other than 80mm, not only 58mm, ends up on the 58mm layout.
			gerarRelatorioJrxml(RelatoriosEnum.RELATORIO_PRODUTOS_VENDIDOS_58MM,
					ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftProdutosVendidos(), null, false);
		}
		return null;
	}

	@Override
	public Map<String, Object> getParametros() {

		Map<String, Object> param = new HashMap<String, Object>();
		try {
			// The SQL text is read as UTF-8 from a classpath resource; if reading fails, the
			// IOException is only logged and the map comes back with whatever entries were already
			// added.
			param.put("sql", FileHelper.inputStreamToString(JasperReportsGenerator.class.getClassLoader().getResourceAsStream("reports/sqls/relatorio_produtos_vendidos.sql"), "UTF-8"));
			// Footer and company entries go in first, so any key written below with the same name
			// replaces them.
			param.putAll(getParametrosRodapeWithEmpresa());
			if (dialog != null) {
				Funcionario funcionario = dialog.getFuncionario();
				ClienteFornecedor cliente = dialog.getCliente();
				Produto produto = dialog.getProduto();

				param.put("unificar_produtos", dialog.isUnificarProdutos());
				param.put("mostrarValoresNegativos", dialog.isAbaixaValor());
				param.put("agrupamento", dialog.getAgrupamento());
				// The ordering is built from the chosen order code and the chosen grouping
				// together; see getOrderRelatorio for the traced cases.
				param.put("order", getOrderRelatorio(dialog.getOrdem(), dialog.getAgrupamento()));
				param.put("dataInicial", dialog.getDataInicial());
				param.put("dataFinal", dialog.getDataFinal());
				param.put("auxiliarVenda", dialog.isAuxiliar());
				param.put("notaFiscal", dialog.isNotaFiscal());
				param.put("notaFiscalConsumidor", dialog.isNotaConsumidor());
				param.put("cfe", dialog.isCfeSat());
				param.put("devolucao", dialog.isDevolucaoTroca());
				// Optional filters are sent as ids, or null when nothing was chosen in the dialog.
				param.put("usuario", (dialog.getUsuario() != null) ? dialog.getUsuario().getId() : null);
				param.put("caixa", dialog.getNumeroCaixa());
				param.put("departamento", (dialog.getDepartamento() != null) ? dialog.getDepartamento().getId() : null);
				param.put("subdepartamento", (dialog.getSubdepartamento() != null) ? dialog.getSubdepartamento().getId() : null);
				param.put("marca", (dialog.getMarca() != null) ? dialog.getMarca().getId() : null);
				param.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
				param.put("funcionario", (funcionario == null) ? null : funcionario.getId());
				param.put("cliente", (cliente == null) ? null : cliente.getId());
				param.put("produto", (produto == null) ? null : produto.getId());
			} else {
				// The default branch leaves out usuario, empresa, devolucao and the other id
				// filters, so those keys are absent from the map rather than null.
				param.put("unificar_produtos", ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isAgruparProdutosVendidos());
				param.put("mostrarValoresNegativos", false);
				param.put("agrupamento", "C");
				param.put("order", "dataabertura, data");
				param.put("caixa", (caixa != null) ? caixa.getId() : caixa);
				param.put("dataInicial", (caixa != null) ? caixa.getDataAbertura() : null);
				param.put("dataFinal", (caixa != null) ? caixa.getDataFechamento() : null);
				// With no dialog, all four document-type flags are switched on.
				param.put("auxiliarVenda", true);
				param.put("notaFiscal", true);
				param.put("notaFiscalConsumidor", true);
				param.put("cfe", true);
			}
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}

		return param;
	}

	public boolean isImprimirA4() {
		return imprimirA4;
	}

	public void setImprimirA4(boolean imprimirA4) {
		this.imprimirA4 = imprimirA4;
	}

	public Caixa getCaixa() {
		return caixa;
	}

	public void setCaixa(Caixa caixa) {
		this.caixa = caixa;
	}
	
	/**
	 * Two cases traced: grouping "P" with order "Q" gives "descricao_produto,quantidade, data",
	 * while unknown codes for both give "". Neither argument may be null, because equals and a
	 * switch on a String both throw on null.
	 */
	public String getOrderRelatorio(String order, String agrupamento){
		
		StringBuilder ordenacao = new StringBuilder();
		if (agrupamento.equals("P")){
			ordenacao.append("descricao_produto");
		}
		if (agrupamento.equals("C")){
			ordenacao.append("dataabertura");
		}
		
		// The separating comma is added only when a grouping column came first.
		if (ordenacao.length() > 0){
			ordenacao.append(",");
		}
		
		switch (order) {
		case "D":
			ordenacao.append("descricao_produto, data");
			break;
		case "Q":
			ordenacao.append("quantidade, data");
			break;
		case "V":
			ordenacao.append("total_venda, data");
			break;
		default:
			break;
		}
		
		return ordenacao.toString();
	}

}
