/*
 * Generates delivery order reports for the orders picked in a dialog, in a detailed or summarised
 * model and as itinerary, romaneio or both. execute opens a new dialog, stores it and decides
 * which reports to generate. getParametros reads the selected orders from that dialog and copies
 * them into a new list. It passes their ids, formatted by FormatterHelper, together with the logo,
 * the subreport directory and the company footer parameters.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.telas.dialogs.ParametroRelatorioOrdemEntregaDialog;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowRelatorioOrdemEntregaCommand extends VelvonorReportCommand {
	
	private ParametroRelatorioOrdemEntregaDialog dialog;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametroRelatorioOrdemEntregaDialog();
		if (dialog.open() == Window.OK) {
			// Only the exact model names "Detalhado" and "Resumido" lead to a report; any other
			// value returns without generating anything.
			if (dialog.getModelo().equals("Detalhado")) {
				// With both options set, the itinerary is generated before the romaneio. The final
				// else covers itinerary only and also the case where neither box is set.
				if (dialog.isRomaneio() && dialog.isItinerarioEntrega()) {
					gerarRelatorio(Relatorios.ORDEM_ENTREGA_ITINERARIO_DETALHADO, "Não foi encontrado nenhum pedido com os dados informados.");
					gerarRelatorio(Relatorios.ORDEM_ENTREGA_ROMANEIO_DETALHADO, "Não foi encontrado nenhum pedido com os dados informados.");
				} else if (dialog.isRomaneio()) {
					gerarRelatorio(Relatorios.ORDEM_ENTREGA_ROMANEIO_DETALHADO, "Não foi encontrado nenhum pedido com os dados informados.");
				} else {
					gerarRelatorio(Relatorios.ORDEM_ENTREGA_ITINERARIO_DETALHADO, "Não foi encontrado nenhum pedido com os dados informados.");
				}
			} else if (dialog.getModelo().equals("Resumido")) {
				if (dialog.isRomaneio() && dialog.isItinerarioEntrega()) {
					gerarRelatorio(Relatorios.ORDEM_ENTREGA_ITINERARIO_RESUMIDO, "Não foi encontrado nenhum pedido com os dados informados.");
					gerarRelatorio(Relatorios.ORDEM_ENTREGA_ROMANEIO_RESUMIDO, "Não foi encontrado nenhum pedido com os dados informados.");
				} else if (dialog.isRomaneio()){
					gerarRelatorio(Relatorios.ORDEM_ENTREGA_ROMANEIO_RESUMIDO, "Não foi encontrado nenhum pedido com os dados informados.");
				}else{
					gerarRelatorio(Relatorios.ORDEM_ENTREGA_ITINERARIO_RESUMIDO, "Não foi encontrado nenhum pedido com os dados informados.");
				}
			}
		}
		return null;
	}
	
	@Override
	public Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<>();
		param.put("imagem", ImageHelper.getImagemLogo());
		param.put("listaPedidos", FormatterHelper.gerarStringIdElement(pedidosSelecinados(dialog.getPedidosSelecionados())));
		param.put("SUBREPORT_DIR", reportsPath());
		param.putAll(getParametrosRodapeWithEmpresa());
		return param;
	}
	
	/**
	 * Returns a new list holding the same orders in the same order, so later changes to it leave
	 * the dialog's list untouched; an empty input gives an empty list.
	 */
	public List<Pedido> pedidosSelecinados(List<Pedido> pedidos) {
		List<Pedido> listaPedidosSelecionados = Lists.newArrayList();
		for (Pedido ped : pedidos) {
			listaPedidosSelecionados.add(ped);
		}
		return listaPedidosSelecionados;
	}
}
