/*
 * Generates address labels for an order after the user confirms the same quantity dialog used for
 * invoices. The order-label preference selects one of two layouts. The result is printed at once
 * or shown in the report view, according to the inherited auto-print flag.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.JasperReportsGenerator;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ModeloEtiquetaEnderecamentoEnum;
import br.com.velvonor.ecf.telas.dialogs.EtiquetaEnderecamentoDialog;

import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class EtiquetaEnderecamentoPedidoCommand extends VelvonorReportCommand {

	private Pedido pedido;
	/**
	 * Assigned in execute before getParametros runs, and getParametros reads the chosen quantity
	 * from it.
	 */
	private EtiquetaEnderecamentoDialog dialog;
	private Logger log = Logger.getLogger(getClass());

	public EtiquetaEnderecamentoPedidoCommand(Pedido pedido) {
		super();
		this.pedido = pedido;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		dialog = new EtiquetaEnderecamentoDialog();
		if (dialog.open() == Window.OK) {
			JasperPrint relatorio;

			try {
				// The layout is resolved twice, once for the report and once for the ternary: the
				// 14x21 layout gets 70 and the smaller one gets 0. Unlike the invoice labels, null
				// is passed here where those pass 0.
				relatorio = JasperReportsGenerator.generateJrxmlReport(this.getModeloEtiquetaPedido(),
						getParametros(), null, null, this.getModeloEtiquetaPedido().equals(Relatorios.RELATORIO_ETIQUETA_PEDIDO) ? 70
								: 0);
				if (isImprimirAutomaticamente()) {
					JasperPrintManager.printReport(relatorio, false);
				} else {
					getReportView().setReport(relatorio);
				}
			} catch (JRException e) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao gerar relatório", e);
				log.error(e);
			}

		}
		return null;
	}

	private String getModeloEtiquetaPedido() {
		// Only the 14x21 preference picks the larger layout. Every other value yields the smaller
		// one.
		if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressaoEtiquetaEnderecamentoPedido()
				.equals(ModeloEtiquetaEnderecamentoEnum.ETIQUETA_ENDERECAMENTO_14x21))
			return Relatorios.RELATORIO_ETIQUETA_PEDIDO;
		else
			return Relatorios.RELATORIO_ETIQUETA_PEDIDO_MENOR;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", pedido.getId());
		map.put("quantidade", dialog.getQuantidade());
		// Only the order id and quantity are sent. Unlike the invoice labels, no blank-label count
		// is included.
		return map;
	}

}
