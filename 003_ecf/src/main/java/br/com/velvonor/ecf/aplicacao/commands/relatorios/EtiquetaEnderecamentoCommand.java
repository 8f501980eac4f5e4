/*
 * Generates address labels for an invoice after the user confirms a quantity dialog. The company's
 * print preference picks the label layout, and the layout in turn picks which generator method and
 * which last numeric argument are used. The finished report is either printed straight away or
 * shown in the report view, depending on the inherited auto-print flag.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.JasperReportsGenerator;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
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

public class EtiquetaEnderecamentoCommand extends VelvonorReportCommand {

	private NotaFiscal nfe;
	/**
	 * Set only by execute. getParametros reads the quantities from it, so it must run after the
	 * dialog has been created and opened, or dialog is null.
	 */
	private EtiquetaEnderecamentoDialog dialog;
	private Logger log = Logger.getLogger(getClass());

	public EtiquetaEnderecamentoCommand(NotaFiscal nfe) {
		super();
		this.nfe = nfe;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		dialog = new EtiquetaEnderecamentoDialog();
		// Cancelling the dialog generates nothing.
		if (dialog.open() == Window.OK) {
			JasperPrint relatorio;

			try {
				// In this branch the layout is already the 9.8x5.5 one, so the ternary passes 30.
				if (this.getModeloPadraoEnderecamento().equals(Relatorios.ETIQUETA_ENDERECAMENTO_9_8x5_5)) {
					relatorio = JasperReportsGenerator.generateJrxmlReport(this.getModeloPadraoEnderecamento(),
							getParametros(), 0, null, this.getModeloPadraoEnderecamento().equals(
									Relatorios.ETIQUETA_ENDERECAMENTO_9_8x5_5) ? 30 : 2);
				} else if (!this.getModeloPadraoEnderecamento().equals(
						Relatorios.RELATORIO_ETIQUETA_ENDERECAMENTO_ETIQUETA_JRXML)) {
					// Example: preference 10x5 maps to RELATORIO_ETIQUETA_ENDERECAMENTO_JRXML and
					// lands here with 70, while preference 10x7 maps to
					// ETIQUETA_ENDERECAMENTO_10X7 and gets 0.
					relatorio = JasperReportsGenerator.generateJrxmlReport(this.getModeloPadraoEnderecamento(),
							getParametros(), 0, null,
							this.getModeloPadraoEnderecamento().equals(Relatorios.RELATORIO_ETIQUETA_ENDERECAMENTO_JRXML) ? 70 : 0);
				} else {
					// Only the 10x5 label-sheet layout uses the dedicated label generator.
					relatorio = JasperReportsGenerator.generateEtiquetaJrxmlReport(this.getModeloPadraoEnderecamento(),
							getParametros(), 0, null, 0);

				}
				if (isImprimirAutomaticamente()) {
					// false suppresses the print dialog, so the report goes to the default printer
					// without asking.
					JasperPrintManager.printReport(relatorio, false);
				} else {
					getReportView().setReport(relatorio);
				}
			} catch (JRException e) {
				// Generation or printing errors are reported to the user and logged, and execute
				// still returns null.
				NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao gerar relatório", e);
				log.error(e);
			}

		}
		return null;
	}

	/**
	 * Reads the company preference again for each comparison. Any value not matched above,
	 * including 14x21, falls through to the 14x21 layout.
	 */
	private String getModeloPadraoEnderecamento() {
		if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressaoEtiquetaEnderecamento()
				.equals(ModeloEtiquetaEnderecamentoEnum.ETIQUETA_ENDERECAMENTO_10x5)) {
			return Relatorios.RELATORIO_ETIQUETA_ENDERECAMENTO_JRXML;
		} else if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressaoEtiquetaEnderecamento()
				.equals(ModeloEtiquetaEnderecamentoEnum.ETIQUETA_ENDERECAMENTO_10x7)) {
			return Relatorios.ETIQUETA_ENDERECAMENTO_10X7;
		} else if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressaoEtiquetaEnderecamento()
				.equals(ModeloEtiquetaEnderecamentoEnum.ETIQUETA_ENDERECAMENTO_10x5_ETIQUETA)) {
			return Relatorios.RELATORIO_ETIQUETA_ENDERECAMENTO_ETIQUETA_JRXML;
		} else if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressaoEtiquetaEnderecamento()
				.equals(ModeloEtiquetaEnderecamentoEnum.ETIQUETA_ENDERECAMENTO_9_8x5_5)) {
			return Relatorios.ETIQUETA_ENDERECAMENTO_9_8x5_5;
		} else if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressaoEtiquetaEnderecamento()
				.equals(ModeloEtiquetaEnderecamentoEnum.ETIQUETA_ENDERECAMENTO_10x7_BOBINA)) {
			return Relatorios.ETIQUETA_ENDERECAMENTO_10X7_BOBINA;
		} else {
			return Relatorios.ETIQUETA_ENDERECAMENTO_14X21;
		}
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("notachave", nfe.getNumeroChaveAcesso());
		map.put("quantidade", dialog.getQuantidade());
		map.put("qtEtiquetaVazia", dialog.getQtEtiquetaVazia());
		return map;
	}

}
