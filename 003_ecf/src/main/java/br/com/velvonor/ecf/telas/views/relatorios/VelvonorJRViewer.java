/*
 * Wraps the JasperReports Swing viewer so that its toolbar is a VelvonorJRViewerToolbar offering
 * PDF, single-sheet XLS, DOCX and CSV saving, and carries a suggested file name for saved copies.
 * The constructors differ only in the report source (file name, stream or filled JasperPrint) and
 * in an optional locale and resource bundle. The shorter forms pass null for whatever they omit
 * and chain down to the three forms that take a JasperReportsContext. The name given to
 * setNomeArquivo is read only when createToolbar or salvarRelatorio builds a toolbar, and that
 * toolbar keeps its own copy of it.
 */
package br.com.velvonor.ecf.telas.views.relatorios;

import java.io.InputStream;
import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerToolbar;
import net.sf.jasperreports.view.JRSaveContributor;
import net.sf.jasperreports.view.save.JRCsvSaveContributor;
import net.sf.jasperreports.view.save.JRDocxSaveContributor;
import net.sf.jasperreports.view.save.JRPdfSaveContributor;
import net.sf.jasperreports.view.save.JRSingleSheetXlsSaveContributor;

public class VelvonorJRViewer extends JRViewer {
	
	private static final long serialVersionUID = 10200L;
	
	/**
	 * Suggested base name for saved files, null until setNomeArquivo is called. If it is blank or
	 * null, the toolbar falls back to the report's own name.
	 */
	private String nomeArquivo;

	public VelvonorJRViewer(String fileName, boolean isXmlReport)
			throws JRException {
		this(fileName, isXmlReport, null );
	}

	public VelvonorJRViewer(InputStream is, boolean isXmlReport)
			throws JRException {
		this(is, isXmlReport, null);
	}

	public VelvonorJRViewer(JasperPrint jasperPrint) {
		this(jasperPrint, null );
	}

	public VelvonorJRViewer(String fileName, boolean isXmlReport, Locale locale)
			throws JRException {
		this(fileName, isXmlReport, locale, null );
	}


	public VelvonorJRViewer(InputStream is, boolean isXmlReport, Locale locale) throws JRException {
		this(is, isXmlReport, locale, null);
	}

	public VelvonorJRViewer(JasperPrint jasperPrint, Locale locale){
		this(jasperPrint, locale, null);
	}

	public VelvonorJRViewer(
		String fileName, 
		boolean isXmlReport, 
		Locale locale, 
		ResourceBundle resBundle
		) throws JRException {
		// Constructors that take no context use the library's default singleton context.
		this(DefaultJasperReportsContext.getInstance(), fileName, isXmlReport, locale, resBundle);
	}


	public VelvonorJRViewer(InputStream is, boolean isXmlReport, Locale locale, ResourceBundle resBundle) throws JRException {
		this(DefaultJasperReportsContext.getInstance(), is, isXmlReport, locale, resBundle);
	}


	public VelvonorJRViewer(JasperPrint jasperPrint, Locale locale, ResourceBundle resBundle)	{
		this(DefaultJasperReportsContext.getInstance(), jasperPrint, locale, resBundle);
	}


	public VelvonorJRViewer(
		JasperReportsContext jasperReportsContext,
		String fileName, 
		boolean isXmlReport, 
		Locale locale, 
		ResourceBundle resBundle) throws JRException {
		super(jasperReportsContext, fileName, isXmlReport, locale, resBundle);
	}


	public VelvonorJRViewer(JasperReportsContext jasperReportsContext, InputStream is, boolean isXmlReport, Locale locale, ResourceBundle resBundle)	throws JRException {
		super(jasperReportsContext, is, isXmlReport, locale, resBundle);
	}


	public VelvonorJRViewer(JasperReportsContext jasperReportsContext, JasperPrint jasperPrint, Locale locale, ResourceBundle resBundle){
		super(jasperReportsContext, jasperPrint, locale, resBundle);
	}
	
	public String getNomeArquivo() {
		return nomeArquivo;
	}
	
	public void setNomeArquivo(String nomeArquivo){
		this.nomeArquivo = nomeArquivo;
	}

	
    /**
     * Overrides the base viewer's toolbar factory. The contributors are added to the save dialog
     * in array order, so PDF, being first, is preselected until the user saves in another format.
     */
    protected JRViewerToolbar createToolbar()
    {
        VelvonorJRViewerToolbar toolbar = new VelvonorJRViewerToolbar(viewerContext, nomeArquivo);
        Locale locale = viewerContext.getLocale();
        ResourceBundle resBundle = viewerContext.getResourceBundle();
        JRPdfSaveContributor pdf  = new JRPdfSaveContributor(locale, resBundle);
        JRSingleSheetXlsSaveContributor xls = new JRSingleSheetXlsSaveContributor(locale, resBundle);
        JRCsvSaveContributor csv = new JRCsvSaveContributor(locale, resBundle);
        JRDocxSaveContributor docx = new JRDocxSaveContributor(locale, resBundle);
        
        toolbar.setSaveContributors(
            new JRSaveContributor[]
            {
            		pdf, xls, docx, csv
            }
            );

        return toolbar;
    }

	/**
	 * Opens the save dialog at once through a new toolbar built with the current nomeArquivo. That
	 * toolbar is separate from the displayed one: it does not receive the four contributors set in
	 * createToolbar, and it does not share the displayed toolbar's last folder or last format.
	 */
	public void salvarRelatorio() {
		new VelvonorJRViewerToolbar(viewerContext, nomeArquivo).btnSaveActionPerformed();
	}

		
}
