/*
 * Builds the purchase-order report for one order, either through execute or exported to a file.
 * Both paths use the same report constant and the same parameter map from getParametros.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.VelvonorReportCommand;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.JasperReportsGenerator;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.pedidocompra.PedidoCompra;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowPedidoCompraCommand extends VelvonorReportCommand {

	private PedidoCompra pedidoCompra;

	public ShowPedidoCompraCommand(PedidoCompra pedidoCompra) {
		this.pedidoCompra = pedidoCompra;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		gerarRelatorio(Relatorios.RELATORIO_PEDIDO_COMPRA, "Não foi encontrado nenhum pedido de compra com os dados informados");
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();
		// The report receives the order's id and the logo image; no other filter is passed.
		param.put("id", pedidoCompra.getId());
		param.put("imagem", ImageHelper.getImagemLogo());
		return param;
	}

	public File exportarRelatorioParaArquivo() {
		JasperPrint pedidoPrint = JasperReportsGenerator.generateReport(Relatorios.RELATORIO_PEDIDO_COMPRA, getParametros());
		// The file name is the fixed prefix plus the order number, e.g. number 15 gives "Pedido de
		// compra No. 15".
		return JasperReportsGenerator.exportarRelatorioParaArquivo(pedidoPrint, new StringBuilder("Pedido de compra No. ").append(pedidoCompra.getNumeroPedidoCompra().toString()).toString());
	}

}
