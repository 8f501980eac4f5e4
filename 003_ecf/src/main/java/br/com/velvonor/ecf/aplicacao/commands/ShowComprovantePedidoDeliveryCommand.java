/*
 * Prints the receipt for one delivery order. The caller supplies the order and its item rows.
 * execute picks the 80 mm or 58 mm layout from the logged company's delivery settings, and
 * getParametros fills the header fields from the stored order.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.VelvonorReportCommand;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.aplicacao.viewmodel.GrupoImpressaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowComprovantePedidoDeliveryCommand extends VelvonorReportCommand {

	private static Logger log = Logger.getLogger(ShowComprovantePedidoDeliveryCommand.class);

	private Delivery delivery;

	private List<GrupoImpressaoViewModel.Item> itens;

	/**
	 * Both references are kept as given; the item list is later passed to gerarRelatorioJrxml as
	 * the report's rows.
	 */
	public ShowComprovantePedidoDeliveryCommand(Delivery delivery, List<GrupoImpressaoViewModel.Item> itensDelivery) {
		this.delivery = delivery;
		itens = itensDelivery;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// Only the 80 mm setting selects the 80 mm layout; every other printer type falls to
			// the 58 mm layout. Both branches pass the same left margin from the delivery
			// settings.
			if (EmpresaHelper.getParametrosDeliveryEmpresaLogada().getTipoImpressoraComprovantePedidoDelivery().equals(TipoImpressoraEnum.IMPRESSAO_80MM)) {
				gerarRelatorioJrxml(Relatorios.COMPROVANTE_PEDIDO_DELIVERY_80MM, "Não foi possível gerar o comprovante do pedido!", EmpresaHelper.getParametrosDeliveryEmpresaLogada().getMargemLeftComprovantePedidoDelivery(), itens);
			} else {
				gerarRelatorioJrxml(Relatorios.COMPROVANTE_PEDIDO_DELIVERY_58MM, "Não foi possível gerar o comprovante do pedido!", EmpresaHelper.getParametrosDeliveryEmpresaLogada().getMargemLeftComprovantePedidoDelivery(), itens);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			MessageHelper.createExceptionStatus("Erro ao gerar relatório", e);
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("pedido_numero", delivery.getNumeroDelivery());
		param.put("observacoes", delivery.getObservacoes());
		// An order flagged as delivery is labeled "Delivery"; any other order is labeled "Balcão".
		param.put("tipo_delivery", delivery.isDelivery() ? "Delivery" : "Balcão");
		return param;
	}

}
