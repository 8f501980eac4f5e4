/*
 * Base handler for report commands: subclasses supply getParametros, and the gerarRelatorio and
 * gerarRelatorioJrxml overloads all funnel into one private method that fills a Jasper report
 * inside an Eclipse background Job. When the job ends, a listener switches to the UI thread.
 * Depending on the instance flags, it sends the print to a printer, shows it in a report view, or
 * stores it for getJasperPrint. Empty or failed results become warnings or error dialogs. After a
 * successful run, resetarValores restores the output flags and deletes any QR code image file.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.JasperReportsGenerator;
import br.com.velvonor.ecf.aplicacao.relatorio.RelatoriosEnum;
import br.com.velvonor.ecf.aplicacao.utils.SingleValue;
import br.com.velvonor.ecf.aplicacao.utils.WinspoolExt;
import br.com.velvonor.ecf.aplicacao.utils.WinspoolUtilExt;
import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressao;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;
import br.com.velvonor.ecf.telas.views.relatorios.GenericReportView;
import br.com.velvonor.ecf.telas.views.relatorios.VelvonorReportView;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.PrinterName;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimplePrintServiceExporterConfiguration;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public abstract class VelvonorReportCommand extends AbstractHandler{

	/**
	 * Static, so every subclass logs under this class's category.
	 */
	protected static Logger log = Logger.getLogger(VelvonorReportCommand.class);
	
	/**
	 * Warning text used when no print exists; mensagemPersonalizada is used instead when a print
	 * exists but has zero pages.
	 */
	private String mensagemPadrao = "Não foi encontrado nenhum resultado com os dados informados.";
	/**
	 * Path of a temporary QR code image written by a subclass; resetarValores deletes the file and
	 * clears the field only when the delete succeeds.
	 */
	private String pathQrcode;
	/**
	 * Output mode flags, read by imprimirRelatorioUsingJasperPrint in this order: automatic
	 * printing wins over visualizar, and with both false the print is kept in jasperPrint instead
	 * of shown.
	 */
	private boolean imprimirAutomaticamente = false;
	private boolean visualizar = true;
	private boolean impressoraPersonalizada = false;
	/**
	 * Number of copies sent as the Copies attribute on automatic printing; resetarValores leaves
	 * it unchanged.
	 */
	private int printNumber = 1;

	private GrupoImpressao grupoImpresaPersonalizada;
	/**
	 * Holds the result in the no-print, no-view mode. It is cleared at the start of each run and
	 * filled only when the background job finishes, so it may still be null right after
	 * gerarRelatorio returns.
	 */
	private JasperPrint jasperPrint;
	/**
	 * Title handed to the report view. Only the overloads that call setTitulo change it, and
	 * resetarValores does not clear it, so other overloads reuse the previous title.
	 */
	private String titulo = null;

	private boolean registrarRelatorioGerado = true;
	/**
	 * Set by the job after a successful Jrxml fill; it triggers the cutter command only when
	 * printing automatically to the default printer.
	 */
	private boolean acionarGuilhotina = false;

	protected abstract Map<String, Object> getParametros();
	
	/**
	 * Footer parameters: "empresaRodape" holds the logged company's corporate name and formatted
	 * CNPJ joined by " - ", and "imagem" holds the logo.
	 */
	protected Map<String, Object> getParametrosRodape(){
		Map<String, Object> parametros = new HashMap<String, Object>();
		parametros.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() 
				+ " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
		parametros.put("imagem", ImageHelper.getImagemLogo());
		
		return parametros;
	}

	/**
	 * Same keys as getParametrosRodape, plus the logged company's id under "empresa".
	 */
	protected Map<String, Object> getParametrosRodapeWithEmpresa() {
		Map<String, Object> parametros = new HashMap<>();
		parametros.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() 
				+ " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
		parametros.put("imagem", ImageHelper.getImagemLogo());
		parametros.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
		return parametros;
	}
	
	/**
	 * Abre uma view de relatórios
	 * @return VelvonorReportView
	 */
	public static VelvonorReportView getReportView(){
		// The secondary id is the current time in milliseconds, so each call normally opens a new
		// view instance rather than reusing an open one. It returns null when the view cannot be
		// created, and callers must check for that.
		try {
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			GenericReportView reportView = (GenericReportView)  
					activePage.showView("br.com.velvonor.ecf.genericReport", 
							String.valueOf(new Date().getTime()), 
							IWorkbenchPage.VIEW_ACTIVATE);
			return reportView;
		} catch (PartInitException e) {
			log.error("Erro ao montar a view de relatórios", e);
		}
		return null;
	}
	
	/**
	 * Retorna o caminho da pasta "reports"
	 * @return String
	 */
	public static String reportsPath() {
		try {
			// Resolves the bundle's "reports/" entry to a local file URL and returns its path. Any
			// failure is logged and yields an empty string.
			URL confURL = Bootstrap.getDefault().getBundle().getEntry("reports/");
			return FileLocator.toFileURL(confURL).getFile();
		} catch (Exception e) {
			log.error("Erro ao buscar o caminho da pasta dos relatórios", e);
			return "";
		}
	}
	
	/**
	 * Gera o relatório de acordo com os dados
	 * @param reportName
	 */
	public void gerarRelatorio(String reportName){
		gerarRelatorio(true, reportName, mensagemPadrao, null, null, true);
	}
	
	/**
	 * Gera o relatório de acordo com os dados
	 * @param reportName
	 */
	public void gerarRelatorio(RelatoriosEnum reportName){
		// Enum overloads take the report path from the enum, and some also take the title from it;
		// String overloads never touch titulo unless one is passed explicitly.
		this.setTitulo(reportName.getTituloRelatorio());
		gerarRelatorio(true, reportName.getCaminhoRelatorio(), mensagemPadrao, null, null, true);
	}

	/**
	 * Gera o relatório de acordo com os dados
	 * @param reportName
	 */
	public void gerarRelatorio(String reportName, List<?> objetos){
		gerarRelatorio(true, reportName, mensagemPadrao, null, objetos, true);
	}
	
	/**
	 * This enum overload, and the three-argument one below it, do not set the title.
	 */
	public void gerarRelatorio(RelatoriosEnum reportName, String mensagemPersonalizada){
		gerarRelatorio(reportName, mensagemPersonalizada, true);
	}
	
	public void gerarRelatorio(RelatoriosEnum reportName, String mensagemPersonalizada, boolean mostrarMensagemPersonalizada){
		gerarRelatorio(true, reportName.getCaminhoRelatorio(), mensagemPersonalizada, null, null, mostrarMensagemPersonalizada);
	}


	/**
	 * Gera o relatório de acordo com os dados
	 * @param reportName
	 */
	public void gerarRelatorio(String reportName, String mensagemPersonalizada){
		gerarRelatorio(reportName, mensagemPersonalizada, true);
	}
	
	public void gerarRelatorio(String reportName, String mensagemPersonalizada, boolean mostrarMensagemPersonalizada){
		gerarRelatorio(true, reportName, mensagemPersonalizada, null, null, mostrarMensagemPersonalizada);
	}
	/**
	 * Gera o relatório de acordo com os dados
	 * @param reportName
	 */
	public void gerarRelatorio(String reportName, String mensagemPersonalizada, List<?> objetos){
		gerarRelatorio(true, reportName, mensagemPersonalizada, null, objetos, true);
	}
	
	public void gerarRelatorio(RelatoriosEnum reportName, String mensagemPersonalizada, List<?> objetos){
		this.setTitulo(reportName.getTituloRelatorio());
		gerarRelatorio(true, reportName.getCaminhoRelatorio(), mensagemPersonalizada, null, objetos, true);
	}
	
	public void gerarRelatorio(String reportName, String mensagemPersonalizada, List<?> objetos, String titulo){
		this.setTitulo(titulo);
		gerarRelatorio(true, reportName, mensagemPersonalizada, null, objetos, true);
	}
	
	public void gerarRelatorio(RelatoriosEnum reportName, String mensagemPersonalizada, List<?> objetos, String titulo){
		this.setTitulo(titulo);
		gerarRelatorio(true, reportName.getCaminhoRelatorio(), mensagemPersonalizada, null, objetos, true);
	}
	
	/**
	 * Gera o relatório a partir de um arquivo Jrxml
	 * @param reportName
	 */
	public void gerarRelatorioJrxml(RelatoriosEnum reportName, Integer margem, List<?> objetos){
		// Passes false for the message flag, so an empty or null result shows no warning at all;
		// only a JRException still produces a dialog.
		this.setTitulo(reportName.getTituloRelatorio());
		gerarRelatorioJrxml(reportName, margem, objetos, false);
	}
	
	/**
	 * Gera o relatório a partir de um arquivo Jrxml
	 * @param reportName
	 */
	public void gerarRelatorioJrxml(RelatoriosEnum reportName, Integer margem, List<?> objetos, boolean mostrarMensagemPadrao){
		this.setTitulo(reportName.getTituloRelatorio());
		gerarRelatorio(false, reportName.getCaminhoRelatorio(), mensagemPadrao, margem, objetos, mostrarMensagemPadrao);
	}
	
	/**
	 * Gera o relatório a partir de um arquivo Jrxml
	 * @param reportName
	 */
	public void gerarRelatorioJrxml(String reportName, Integer margem, List<?> objetos){
		// Unlike the RelatoriosEnum three-argument overload, this one passes true, so an empty
		// result produces a warning.
		gerarRelatorioJrxml(reportName, margem, objetos, true);
	}
	
	/**
	 * Gera o relatório a partir de um arquivo Jrxml
	 * @param reportName
	 */
	public void gerarRelatorioJrxml(String reportName, Integer margem, List<?> objetos, boolean mostrarMensagemPadrao){
		gerarRelatorio(false, reportName, mensagemPadrao, margem, objetos, mostrarMensagemPadrao);
	}
	
	/**
	 * Gera o relatório a partir de um arquivo Jrxml
	 * @param reportName
	 */
	public void gerarRelatorioJrxml(RelatoriosEnum reportName, String mensagemPersonalizada, Integer margem, List<?> objetos){
		gerarRelatorio(false, reportName.getCaminhoRelatorio(), mensagemPersonalizada, margem, objetos, true);
	}
	
	/**
	 * Gera o relatório a partir de um arquivo Jrxml
	 * @param reportName
	 */
	public void gerarRelatorioJrxml(String reportName, String mensagemPersonalizada, Integer margem, List<?> objetos){
		gerarRelatorioJrxml(reportName, mensagemPersonalizada, margem, objetos, true);
	}
	
	/**
	 * Gera o relatório a partir de um arquivo Jrxml
	 * @param reportName
	 */
	public void gerarRelatorioJrxml(String reportName, String mensagemPersonalizada, Integer margem, List<?> objetos, boolean mostrarMensagemPersonalizada){
		gerarRelatorio(false, reportName, mensagemPersonalizada, margem, objetos, mostrarMensagemPersonalizada);
	}
	
	/**
	 * Skips generation and sends an existing print straight through the output-mode logic. A print
	 * error becomes a dialog, and the flags are not reset afterwards.
	 */
	public void gerarRelatorioJasperPrint(JasperPrint jasperPrint){
		try {
			imprimirRelatorioUsingJasperPrint(jasperPrint);
		} catch (JRException e) {
			MessageHelper.openErrorStatus("Não foi possível imprimir o relatório.\nVerique se a impressora está ligada e tem papel para impressão.", 
					e.getMessage(), ExceptionHelper.getStackTrace(e));
		}
	}
	
	/**
	 * Gera o relatório de acordo com os dados
	 * @param reportName
	 */
	@SuppressWarnings("unchecked")
	private void gerarRelatorio(boolean relatorioJasper ,String reportName, String mensagemPersonalizada, Integer margem, List<?> objetos, boolean utilizarMensagemPersonalizada){
		// relatorioJasper selects compiled .jasper generation (margem ignored) versus Jrxml
		// generation with margem. Because the Job runs off the UI thread, subclass getParametros
		// implementations run there too.
		log.debug("Iniciado geração de relatório");
		// These holders carry the print and any JRException from the job thread to the listener,
		// since the anonymous classes can only capture effectively final locals.
		final SingleValue<JasperPrint> jPrint = SingleValue.create();
		final SingleValue<JRException> exception = SingleValue.create();
		// Cleared so getJasperPrint does not return a previous run's print while this one is
		// pending.
		jasperPrint = null;
		Job job = new Job("Gerando relatório...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Gerando relatório...", IProgressMonitor.UNKNOWN);
				log.info(new StringBuilder("Gerando relatório ").append(reportName).toString());
				if(relatorioJasper){
					// Without an object list, only the parameters are passed. With a list, the
					// DANFE path (matched case-insensitively) goes to a dedicated NF-e generator.
					if(objetos == null)  {
						jPrint.set(JasperReportsGenerator.generateReport(reportName, getParametros()));
					} else {
						if(reportName.equalsIgnoreCase("/reports/DANFE.jasper")){
							jPrint.set(JasperReportsGenerator.generateReportNFe(reportName, getParametros(), objetos));
						} else {
							jPrint.set(JasperReportsGenerator.generateReport(reportName, getParametros(), objetos));
						}
					}

				} else {
					// Only the Jrxml branch catches JRException; storing it lets the listener show
					// an error dialog instead of a warning.
					try {
						jPrint.set(JasperReportsGenerator.generateJrxmlReport(reportName, getParametros(), margem, objetos));
						// Marks that the cutter may be fired after printing this result.
						acionarGuilhotina = true;
					} catch (JRException e) {
						exception.set(e);
						log.error(new StringBuilder("Ocorreu uma exceção ao gerar o relatório ").append(e.getMessage()).toString(), e);
						return Status.CANCEL_STATUS;
					}
				}


				// The job reports OK only when a print with at least one page exists; a null print
				// or zero pages returns CANCEL, and the listener's other branch handles it.
				if (jPrint.get() != null && !jPrint.get().getPages().isEmpty()) {
					return Status.OK_STATUS;
				} else {
					return Status.CANCEL_STATUS;
				}
			}
		};
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Compares against the shared OK_STATUS constant. syncExec runs the output on the
				// UI thread and blocks the job thread until it finishes, because the report view
				// and notifications are SWT widgets.
				if (event.getResult().equals(Status.OK_STATUS)) {
					Display.getDefault().syncExec(() -> {
						try {
							if(jPrint.get() != null && !jPrint.get().getPages().isEmpty()){
								imprimirRelatorioUsingJasperPrint(jPrint.get());
							} else if (jPrint.get() != null && jPrint.get().getPages().isEmpty()) {
								NotifierHelper.notifyWarn("Relatório não gerado", mensagemPersonalizada);
							} else {
								NotifierHelper.notifyWarn("Relatório não gerado", mensagemPadrao);
							}
						} catch (JRException e) {
							MessageHelper.openErrorStatus("Não foi possível imprimir o relatório.\nVerique se a impressora está ligada e tem papel para impressão.", 
									e.getMessage(), ExceptionHelper.getStackTrace(e));
						}
						// The reset happens only on this success path, even if printing threw.
						// After a cancel, the flags and the QR file stay as they were set.
						resetarValores();
					});

				} else {
					Display.getDefault().syncExec(() -> {
						// A stored JRException always shows a dialog. Otherwise a warning appears
						// only when utilizarMensagemPersonalizada is true: the custom text for a
						// zero-page print, the default text when there is no print.
						if(exception.get() != null){
							MessageHelper.openErrorStatus("Não foi possível imprimir o relatório.\nVerique se a impressora está ligada e tem papel para impressão.", 
									exception.get().getMessage(), ExceptionHelper.getStackTrace(exception.get()));
						} else if(utilizarMensagemPersonalizada){
							if(jPrint.get() != null && jPrint.get().getPages().isEmpty()){
								NotifierHelper.notifyWarn("Relatório não gerado", mensagemPersonalizada);
							} else {
								NotifierHelper.notifyWarn("Relatório não gerado", mensagemPadrao);
							}
							
						}
					});

				}
			}
		});
		// Jobs sharing a conflicting scheduling rule do not run at the same time; setUser(true)
		// makes the progress visible to the user.
		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.setUser(true);
		job.schedule();
	}
	
	/**
	 * Restores the output mode to "show in view". titulo, printNumber and jasperPrint are left
	 * untouched, so a stored result survives the reset.
	 */
	public void resetarValores() {
		this.imprimirAutomaticamente = false;
		this.visualizar = true;
		this.impressoraPersonalizada = false;
		if (this.pathQrcode != null) {
			// Deletar arquivo
			if(new File(pathQrcode).delete()) {
				// Deletado com sucesso
				log.debug("Imagem de QR Code deletada com sucesso!");
				this.pathQrcode = null;	
			}
		}
		this.grupoImpresaPersonalizada = null;
		this.acionarGuilhotina = false;
	}

	/**
	 * Example: with imprimirAutomaticamente and impressoraPersonalizada both true and a group set,
	 * the group's printer is used. With no group, the default printer is used and then the cutter
	 * fires if acionarGuilhotina is set.
	 */
	private void imprimirRelatorioUsingJasperPrint(JasperPrint jPrint) throws JRException {
		if (this.isImprimirAutomaticamente()) {

			if(this.impressoraPersonalizada && this.grupoImpresaPersonalizada != null) {
				this.imprimirImpressoraPersonalizada(jPrint, this.grupoImpresaPersonalizada, 
						this.getPrintNumber());
			} else {
				this.imprimirImpressoraPersonalizada(jPrint, null, this.getPrintNumber());

				if(acionarGuilhotina) {
					JasperReportsGenerator.acionarGuilhotinaImpressora(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada());
				}
			}
		} else if(isVisualizar()){

			// If the view cannot be opened, the print is neither shown nor stored.
			VelvonorReportView reportView = VelvonorReportCommand.getReportView();
			if( reportView != null){
				reportView.setReport(jPrint, titulo);
				reportView.setFocus();
			}
		} else {
			this.jasperPrint = jPrint;
		}
	}

	/**
	 * Static, so it can print without a command instance; a null group means the system's default
	 * print service.
	 */
	public static void imprimirImpressoraPersonalizada(JasperPrint jp,
			GrupoImpressao grupoImpresaPersonalizada, int printNumber) throws JRException {

		PrintRequestAttributeSet printRequestAttributeSet = new HashPrintRequestAttributeSet();
		printRequestAttributeSet.add(new Copies(printNumber));

		PrinterName printerName = null;
		WinspoolExt.PRINTER_INFO_2 printer = null;
		String nomeImpressora;
		if(grupoImpresaPersonalizada == null) {
			PrintService ps = PrintServiceLookup.lookupDefaultPrintService();
			if(ps == null) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Não foi possível localizar a impressora padrão");
				return;
			}
			nomeImpressora = ps.getName().toString();
		} else {
			nomeImpressora = grupoImpresaPersonalizada.getNomeImpressora();
		}
		// The name is resolved through the Winspool helper, and an empty pPrinterName counts as
		// not found. In that case it notifies and returns without throwing, so callers get no
		// JRException.
		printer = WinspoolUtilExt.getInformacoesImpressora(nomeImpressora);

		if(StringUtils.isEmpty(printer.pPrinterName)) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Não foi possível localizar a impressora ".concat(String.valueOf(nomeImpressora)));
			return;
		}

		// The print service is selected by the printer name reported by the spooler, not by the
		// name that was requested.
		printerName = new PrinterName(printer.pPrinterName, null);

		PrintServiceAttributeSet printServiceAttributeSet = new HashPrintServiceAttributeSet();
		printServiceAttributeSet.add(printerName);

		JRPrintServiceExporter exporter = new JRPrintServiceExporter();
		exporter.setExporterInput(new SimpleExporterInput(jp));

		SimplePrintServiceExporterConfiguration configuration = new SimplePrintServiceExporterConfiguration();
		configuration.setPrintRequestAttributeSet(printRequestAttributeSet); 
		configuration.setPrintServiceAttributeSet(printServiceAttributeSet); 
		// Both dialogs are off, so printing runs without user interaction.
		configuration.setDisplayPageDialog(false); 
		configuration.setDisplayPrintDialog(false); 

		exporter.setConfiguration(configuration);
		exporter.exportReport();

	}

	public boolean isImprimirAutomaticamente() {
		return imprimirAutomaticamente;
	}

	public void setImprimirAutomaticamente(boolean imprimirAutomaticamente) {
		this.imprimirAutomaticamente = imprimirAutomaticamente;
	}

	public boolean isVisualizar() {
		return visualizar;
	}

	public void setVisualizar(boolean visualizar) {
		this.visualizar = visualizar;
	}

	public String getPathQrcode() {
		return pathQrcode;
	}

	public void setPathQrcode(String patQrcode) {
		this.pathQrcode = patQrcode;
	}

	public JasperPrint getJasperPrint() {
		return jasperPrint;
	}

	public void setJasperPrint(JasperPrint jasperPrint) {
		this.jasperPrint = jasperPrint;
	}

	public boolean isImpressoraPersonalizada() {
		return impressoraPersonalizada;
	}

	/**
	 * Setting this also turns on automatic printing, even when false is passed; only
	 * resetarValores turns it back off.
	 */
	public void setImpressoraPersonalizada(boolean impressoraPersonalizada) {
		this.setImprimirAutomaticamente(true);
		this.impressoraPersonalizada = impressoraPersonalizada;

	}

	public GrupoImpressao getGrupoImpresaPersonalizada() {
		return grupoImpresaPersonalizada;
	}

	public void setGrupoImpresaPersonalizada(
			GrupoImpressao grupoImpresaPersonalizada) {
		this.grupoImpresaPersonalizada = grupoImpresaPersonalizada;
	}

	private void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public void setPrintNumber(int printNumber) {
		this.printNumber = printNumber;
	}

	public int getPrintNumber() {
		return printNumber;
	}

	public boolean isRegistrarRelatorioGerado() {
		return registrarRelatorioGerado;
	}

	public void setRegistrarRelatorioGerado(boolean registrarRelatorioGerado) {
		this.registrarRelatorioGerado = registrarRelatorioGerado;
	}

}
