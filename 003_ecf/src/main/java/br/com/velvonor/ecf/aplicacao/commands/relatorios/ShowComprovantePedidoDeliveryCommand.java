/*
 * Prints the order receipt for a delivery or counter order, in the 80mm or 58mm layout. The layout
 * is chosen by the receipt printer type in the logged-in company's gourmet parameters. The item
 * list given to the constructor becomes the report's data, and getParametros adds the order
 * number, the notes and a service label.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosGourmetException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.aplicacao.viewmodel.GrupoImpressaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowComprovantePedidoDeliveryCommand extends VelvonorReportCommand {
	private static Logger log = LoggerFactory.getLogger(ShowComprovantePedidoDeliveryCommand.class);

	private Delivery delivery;
	private List<GrupoImpressaoViewModel.Item> itens;

	public ShowComprovantePedidoDeliveryCommand(Delivery delivery, List<GrupoImpressaoViewModel.Item> itensDelivery) {
		this.delivery = delivery;
		this.itens = itensDelivery;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// The gourmet parameters are read twice, once for the printer type and once for the
			// margin. Any type other than IMPRESSAO_80MM selects the 58mm layout.
			if (EmpresaHelper.getParametrosGourmetEmpresaLogada().getTipoImpressoraComprovantePedido()
					.equals(TipoImpressoraEnum.IMPRESSAO_80MM)) {
				this.gerarRelatorioJrxml(Relatorios.COMPROVANTE_PEDIDO_DELIVERY_80MM, "Não foi possível gerar o comprovante do pedido!",
						EmpresaHelper.getParametrosGourmetEmpresaLogada().getMargemLeftComprovantePedido(), itens);
			} else {
				this.gerarRelatorioJrxml(Relatorios.COMPROVANTE_PEDIDO_DELIVERY_58MM, "Não foi possível gerar o comprovante do pedido!",
						EmpresaHelper.getParametrosGourmetEmpresaLogada().getMargemLeftComprovantePedido(), itens);
			}
		} catch (ParametrosGourmetException e) {
			// Only ParametrosGourmetException is handled here. It is logged and turned into an
			// error status, no receipt is printed, and the command still returns null. Other
			// exceptions propagate.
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
		// The label is "Delivery" for delivery orders and "Balcão" otherwise, so one layout serves
		// both kinds of order.
		param.put("tipo_delivery", delivery.isDelivery() ? "Delivery" : "Balcão");
		return param;
	}
}
