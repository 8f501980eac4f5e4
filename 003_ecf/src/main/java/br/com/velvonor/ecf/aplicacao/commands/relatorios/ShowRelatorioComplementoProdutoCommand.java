/*
 * Prints a receipt for product add-ons, covering both delivery orders and gourmet accounts.
 * execute first checks the logged company's delivery parameters to see whether this receipt is
 * enabled. It then reads the gourmet parameters to pick a layout by add-on view and printer width,
 * and calls the inherited gerarRelatorioJrxml with the configured left margin. getParametros turns
 * the two add-on lists held in fields into id strings for the report.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosGourmetException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.AdicionalItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.delivery.AdicionalItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet.VisualizacaoProdutosGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowRelatorioComplementoProdutoCommand extends VelvonorReportCommand {
	
	private boolean isDelivery;
	/**
	 * Either list may be null, as the constructor and setters store their argument unchecked;
	 * getParametros sends null as an empty list.
	 */
	private List<AdicionalItemDelivery> listaNovosAdicionais;
	private List<AdicionalItemContaGourmet> listaNovosAdicionaisConta;
	
	public ShowRelatorioComplementoProdutoCommand(List<AdicionalItemDelivery> listaNovosAdicionais,
			List<AdicionalItemContaGourmet> listaNovosAdicionaisConta) {
		super();
		this.listaNovosAdicionais = listaNovosAdicionais;
		this.listaNovosAdicionaisConta = listaNovosAdicionaisConta;
		
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// When the delivery parameter for add/remove receipts is off, nothing is printed and
			// the command returns null at once.
			if (!EmpresaHelper.getParametrosDeliveryEmpresaLogada()
					.isGerarComprovanteAdicaoRemocaoComplemento()) {
				return null;
			}
			// The layout depends on two settings: the add-on view (INDIVIDUAL or not) and the
			// receipt printer type. For example, INDIVIDUAL with IMPRESSAO_58MM gives
			// RELATORIO_COMPLEMENTO_PRODUTO_58MM, while INDIVIDUAL with any other printer type
			// gives RELATORIO_COMPLEMENTO_PRODUTO_80MM.
			if (EmpresaHelper.getParametrosGourmetEmpresaLogada().getVisualizacaoAdicionais()
					.equals(VisualizacaoProdutosGourmetEnum.INDIVIDUAL)) {
				if (EmpresaHelper.getParametrosGourmetEmpresaLogada().getTipoImpressoraComprovantePedido()
						.equals(TipoImpressoraEnum.IMPRESSAO_58MM)) {
					gerarRelatorioJrxml(Relatorios.RELATORIO_COMPLEMENTO_PRODUTO_58MM,
							EmpresaHelper.getParametrosGourmetEmpresaLogada().getMargemLeftComprovantePedido(), null);
				} else {
					gerarRelatorioJrxml(Relatorios.RELATORIO_COMPLEMENTO_PRODUTO_80MM,
							EmpresaHelper.getParametrosGourmetEmpresaLogada().getMargemLeftComprovantePedido(), null);
				}
			} else {
				if (EmpresaHelper.getParametrosGourmetEmpresaLogada().getTipoImpressoraComprovantePedido()
						.equals(TipoImpressoraEnum.IMPRESSAO_58MM)) {
					gerarRelatorioJrxml(Relatorios.RELATORIO_COMPLEMENTO_PRODUTO_58MM_AGRUPADO,
							EmpresaHelper.getParametrosGourmetEmpresaLogada().getMargemLeftComprovantePedido(), null);
				} else {
					gerarRelatorioJrxml(Relatorios.RELATORIO_COMPLEMENTO_PRODUTO_58MM_AGRUPADO,
							EmpresaHelper.getParametrosGourmetEmpresaLogada().getMargemLeftComprovantePedido(), null);
				}
			}
		} catch (ParametrosGourmetException e) {
			// If the gourmet parameters cannot be read, the error message is only logged, no
			// report is generated and the command still returns null.
			log.error(e.getMessage());
		}
		return null;

	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();
		// SUBREPORT_DIR points the layout at reportsPath() so it can find its subreports.
		param.put("SUBREPORT_DIR", reportsPath());
		// A null list is replaced with an empty one, so gerarStringIdElement always receives a
		// list and both report parameters are always present.
		param.put("listaAdicionaisDelivery",
				listaNovosAdicionais != null ? FormatterHelper.gerarStringIdElement(listaNovosAdicionais)
						: FormatterHelper.gerarStringIdElement(Lists.newArrayList()));
		param.put("listaAdicionaisConta",
				listaNovosAdicionaisConta != null ? FormatterHelper.gerarStringIdElement(listaNovosAdicionaisConta)
						: FormatterHelper.gerarStringIdElement(Lists.newArrayList()));
		return param;
	}

	public List<AdicionalItemDelivery> getListaNovosAdicionais() {
		return listaNovosAdicionais;
	}

	public void setListaNovosAdicionais(List<AdicionalItemDelivery> listaNovosAdicionais) {
		this.listaNovosAdicionais = listaNovosAdicionais;
	}

	public boolean isDelivery() {
		return isDelivery;
	}

	public void setDelivery(boolean isDelivery) {
		this.isDelivery = isDelivery;
	}

	public List<AdicionalItemContaGourmet> getListaNovosAdicionaisConta() {
		return listaNovosAdicionaisConta;
	}

	public void setListaNovosAdicionaisConta(List<AdicionalItemContaGourmet> listaNovosAdicionaisConta) {
		this.listaNovosAdicionaisConta = listaNovosAdicionaisConta;
	}
}
