/*
 * Prints the report in the active part when that part's site id is the generic report view,
 * casting it to VelvonorReportView to get its JasperPrint. Printing runs on a new thread, so
 * execute returns at once. Errors on that thread are logged, and the user gets an information
 * message.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.telas.views.relatorios.VelvonorReportView;

import net.sf.jasperreports.engine.JasperPrintManager;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class PrintCommand extends AbstractHandler {
	
	private Logger log = Logger.getLogger(this.getClass());

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		// The null check covers a page with no active part; any other part id makes the command do
		// nothing.
		if (activePart != null && "br.com.velvonor.ecf.genericReport".equals(activePart.getSite().getId())) {
			Thread thread = new Thread(() -> {
                try {
                    log.debug("Abrindo dialog para selecionar impressora pra impressão de relatório");
                    VelvonorReportView gr = (VelvonorReportView) activePart;
                    // The true flag makes JasperReports show the print dialog, so the user picks
                    // the printer.
                    JasperPrintManager.printReport(gr.getJasperPrint(), true);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    MessageHelper.openInformation("Ocorreu um erro ao imprimir.");
                }
            });
			thread.start();
		}
		return null;
	}
	
}
