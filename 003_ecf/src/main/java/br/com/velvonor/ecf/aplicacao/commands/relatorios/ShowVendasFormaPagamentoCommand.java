/*
 * Opens a payment-method sales dialog and, on OK, picks a report. The instalment report wins
 * first. Otherwise an A4 printer model gives the full-page report, and any other model gives an 80
 * mm layout, analytic or summarised. getParametros maps the dialog's filters into report
 * parameters, including a quoted list of the chosen payment forms built by getList. Both methods
 * rely on the dialog field that execute assigns.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.RelatoriosEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.meiopagamento.BandeiraCartaoEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.dialogs.ParametrosVendasFormaPagamentoDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowVendasFormaPagamentoCommand extends VelvonorReportCommand {

	/**
	 * Set by execute and read by getParametros, so execute must run first.
	 */
	private ParametrosVendasFormaPagamentoDialog dialog;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametrosVendasFormaPagamentoDialog();

		if (dialog.open() == Window.OK) {
			// Instalment mode is checked before the printer model, so it ignores the A4/80 mm
			// choice altogether.
			if (dialog.isParcelamento()) {
				gerarRelatorio(RelatoriosEnum.RELATORIO_VENDAS_FORMA_PAGAMENTO_PARCELAMENTO, "Não foi encontrado nenhuma venda com os dados informados.");
			} else {
				if (dialog.getModeloRelatorio().equals(TipoImpressoraEnum.IMPRESSAO_A4)) {
					gerarRelatorio(RelatoriosEnum.RELATORIO_VENDAS_FORMA_PAGAMENTO, "Não foi encontrado nenhuma venda com os dados informados.");
				} else {
					if (dialog.isAnalitico()) {
						// The 80 mm layouts go through gerarRelatorioJrxml with the left margin
						// that the logged-in company's print settings define for the cash summary
						// report. The third argument is passed as null.
						gerarRelatorioJrxml(RelatoriosEnum.RELATORIO_VENDAS_FORMA_PAGAMENTO_80MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(), null);
					} else {
						gerarRelatorioJrxml(RelatoriosEnum.RELATORIO_VENDAS_FORMA_PAGAMENTO_RESUMIDO_80MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(), null);
					}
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
		MaquinaCartao maquina = dialog.getMaquina();
		BandeiraCartaoEnum bandeira = dialog.getBandeira();
		Date dtInicial = dialog.getDataInicial();
		Date dtFinal = dialog.getDataFinal();
		boolean tipoDoc = dialog.isTipoDocumento();
		boolean vendedor = dialog.isVendedor();

		param.put("auxiliarVenda", dialog.isAuxiliarVenda());
		param.put("notaFiscal", dialog.isNotaFiscal());
		param.put("notaFiscalConsumidor", dialog.isNotaFiscalConsumidor());
		param.put("cupomFiscal", dialog.isSat());
		param.put("trocaDevolucao", dialog.isTrocaDevolucao());

		// Service note and service auxiliary flags are sent alongside the sale document flags.
		param.put("notaFiscalServico", dialog.isNotaFiscalServico());
		param.put("auxiliarServico", dialog.isAuxiliarServico());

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

		if (maquina == null) {
			param.put("maquina", null);
		} else {
			param.put("maquina", maquina.getId());
		}

		if (bandeira == null) {
			param.put("bandeira", null);
		} else {
			// The card brand is sent as the upper-cased text of its payment-form description, not
			// as an id. With no brand chosen, the value is null.
			param.put("bandeira", bandeira.getDescricaoForma().toUpperCase());
		}

		param.put("dataInicial", dtInicial);
		param.put("dataFinal", dtFinal);
		param.put("order", getOrder(tipoDoc, vendedor));
		// The chosen payment forms are flattened into a single quoted, comma-separated string by
		// getList.
		param.put("formas", getList(dialog.getFormas()));
		param.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
		param.put("imagem", ImageHelper.getImagemLogo());
		param.put("empresas", dialog.getEmpresas());
		param.put("analitico", dialog.isAnalitico());
		param.put("SUBREPORT_DIR", reportsPath());

		// The minimum-instalment count is added only in instalment mode. Otherwise the key is
		// absent from the map.
		if (dialog.isParcelamento()) {
			param.put("minimoParcelas", dialog.getParcelas());
		}
		return param;
	}

	/**
	 * Seller grouping takes precedence and yields "nome". Document-type grouping alone yields
	 * "origem". With neither, the result is an empty string, not null.
	 */
	public String getOrder(boolean tipoDoc, boolean vendedor) {
		StringBuilder orderBy = new StringBuilder();
		if (vendedor) {
			orderBy.append("nome");
		} else {
			if (tipoDoc) {
				orderBy.append("origem");
			}
		}
		return orderBy.toString();
	}

	/**
	 * Wraps each form's string value in single quotes and joins them with a comma and no space.
	 * For example, constants X and Y give 'X','Y', and an empty list gives "". The isEmpty check
	 * tells whether a comma is needed, which only works because a quoted form is never empty.
	 */
	protected String getList(List<FormaPagamentoEnum> formas) {
		String retorno = "";
		for (FormaPagamentoEnum forma : formas) {
			if (retorno.isEmpty())
				retorno = "'" + forma + "'";
			else
				retorno += ",'" + forma + "'";
		}
		return retorno;
	}
}
