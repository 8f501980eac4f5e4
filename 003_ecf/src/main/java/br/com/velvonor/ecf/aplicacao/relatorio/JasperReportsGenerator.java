/*
 * Loads, fills and exports JasperReports reports. Precompiled report resources are filled through
 * the injected filler, either over a fresh JDBC connection or over a list of beans. Report sources
 * in .jrxml form are loaded from the bundle's reports folder, given margins, compiled at runtime
 * and then filled. NF-e reports are filled by CustomNFeFiller directly. Every fill swaps the
 * thread's context class loader to Bootstrap's loader. The precompiled-report methods log their
 * failures and return null, while the .jrxml methods let JRException through. A filled JasperPrint
 * can then be written to a PDF file.
 */
package br.com.velvonor.ecf.aplicacao.relatorio;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.impressao.ParametroImpressao;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;

public class JasperReportsGenerator {
	
	/**
	 * Margin value used for any null margin argument. It is also the total that the left and right
	 * margins share in the left/right .jrxml variant.
	 */
	private static final int MARGEM_DEFAULT = 20;
	
	/**
	 * Resolved once, when the class loads, from the injector. Only the NF-e path builds its own
	 * filler instead of using this one.
	 */
	private static IJasperFillerProvider gtechFiller = InjectorHelper.getInstance(IJasperFillerProvider.class);
	
	private static final Logger log = Logger.getLogger(JasperReportsGenerator.class);

	/**
	 * Private and empty, because every member is static.
	 */
	private JasperReportsGenerator() {}

	/**
	 * Retorna a instancia de um relatorio sem parametros
	 * 
	 * @param reportName
	 *            report usados pelo relatorio
	 */
	public static JasperPrint generateReport(String reportName) {
		// Delegates with a fresh empty map rather than null.
		return generateReport(reportName, new HashMap<>());
	}

	/**
	 * Retorna a instancia de um relatorio baseado no enum e sem parametros
	 * 
	 * @param reportName
	 *            report usados pelo relatorio
	 */
	public static JasperPrint generateReport(RelatoriosEnum reportName) {
		// The enum only supplies the resource path; everything else matches the String overload.
		return generateReport(reportName.getCaminhoRelatorio(), new HashMap<>());
	}
	
	/**
	 * Retorna a instancia de um relatorio baseado no enum
	 * 
	 * @param reportName
	 *            report usados pelo relatorio
	 * @param parameters
	 *            parametros utilizados pelo relatorio
	 */
	public static JasperPrint generateReport(RelatoriosEnum reportName, Map<String, Object> parameters) {
		return generateReport(reportName.getCaminhoRelatorio(), parameters);
	}
	
	/**
	 * Retorna a instancia de um relatorio
	 * 
	 * @param reportName
	 *            report usados pelo relatorio
	 * @param parameters
	 *            parametros utilizados pelo relatorio
	 */
	public static JasperPrint generateReport(String reportName, Map<String, Object> parameters) {
		
        // Saved so the finally block can put back the caller's context class loader whatever fails
        // below.
        ClassLoader systemClassLoader = Thread.currentThread().getContextClassLoader();
		
		JasperPrint myJPrint = null;
		// Appended to db.url as a query parameter so the database labels this session with that
		// application name. This requires db.url to carry no query string of its own.
		String applicationName = "?ApplicationName=VelvoNor-ECF-Relatorio";
		// try-with-resources closes the connection once the fill ends, whether it succeeds or
		// fails.
		try (Connection connection = DriverManager.getConnection(PropertiesHelper.getProperty("db.url") + applicationName,
				PropertiesHelper.getProperty("db.usuario"), PropertiesHelper.getProperty("db.senha"))) {
			// Set only after the connection opens. Report loading and filling then use Bootstrap's
			// loader for any context-class-loader lookups.
			Thread.currentThread().setContextClassLoader(Bootstrap.class.getClassLoader());

			// reportName is a classpath resource path to a serialized, already compiled report,
			// read through this class's own loader.
			JasperReport jasperReport = (JasperReport) JRLoader
					.loadObject(JasperReportsGenerator.class.getClassLoader().getResourceAsStream(reportName));
			// Filling over the live connection lets the report's own SQL query supply the rows.
			myJPrint = gtechFiller.fillReport(jasperReport, parameters, connection);
		} catch (JRException jrExp) {
			// Both failure kinds are logged with the report name, and the method then returns
			// null.
			log.error(String.format("Erro ao gerar o report [%s].", reportName), jrExp);
		} catch (SQLException e) {
			log.error(String.format("Erro ao gerar o report [%s].", reportName), e);
		} finally {
            Thread.currentThread().setContextClassLoader(systemClassLoader);
        }
		// Null whenever connecting, loading or filling failed, so callers must check for it.
		return myJPrint;
	}
	
	/**
	 * Retorna a instancia de um relatorio
	 * 
	 * @param reportName
	 *            report usados pelo relatorio
	 * @param parametros
	 *            parametros utilizados pelo relatorio
	 * @param objetos
	 *            dados utilizados pelo relatorio
	 */
	public static JasperPrint generateReport(RelatoriosEnum reportName, Map<String, Object> parametros, List<?> objetos) {
		return generateReport(reportName.getCaminhoRelatorio(), parametros, objetos);
	}

	/**
	 * Retorna a instancia de um relatorio
	 * 
	 * @param reportName
	 *            report usados pelo relatorio
	 * @param parametros
	 *            parametros utilizados pelo relatorio
	 * @param objetos
	 *            dados utilizados pelo relatorio
	 */
	public static JasperPrint generateReport(String reportName, Map<String, Object> parametros, List<?> objetos) {
		
		// Same class-loader swap and restore as the connection overload, but no database is
		// opened: rows come only from objetos.
		ClassLoader systemClassLoader = Thread.currentThread().getContextClassLoader();
		
		JasperPrint myJPrint = null;
		try {
			Thread.currentThread().setContextClassLoader(Bootstrap.class.getClassLoader());
			JasperReport jasperReport = (JasperReport) JRLoader
					.loadObject(JasperReportsGenerator.class.getClassLoader().getResourceAsStream(reportName));
			// Each element of objetos is one row, and fields are read by bean property name.
			JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(objetos);
			myJPrint = gtechFiller.fillReport(jasperReport, parametros, ds);
		} catch (JRException jrExp) {
			// Only the exception is logged, without the report name, and the method returns null.
			log.error(jrExp);
		} finally {
            Thread.currentThread().setContextClassLoader(systemClassLoader);
        }
		return myJPrint;
	}

	/**
	 * Retorna a instancia de um relatorio de NF-e preenchido pelo CustomNFeFiller
	 * 
	 * @param reportName
	 *            report usados pelo relatorio
	 * @param parametros
	 *            parametros utilizados pelo relatorio
	 * @param objetos
	 *            dados utilizados pelo relatorio
	 */
	public static JasperPrint generateReportNFe(String reportName, Map<String, Object> parametros, List<?> objetos) {
		
		ClassLoader systemClassLoader = Thread.currentThread().getContextClassLoader();
		
		JasperPrint myJPrint = null;
		try {
			Thread.currentThread().setContextClassLoader(Bootstrap.class.getClassLoader());
			JasperReport jasperReport = (JasperReport) JRLoader
					.loadObject(JasperReportsGenerator.class.getClassLoader().getResourceAsStream(reportName));
			// Built directly instead of through gtechFiller, so this path bypasses the injected
			// provider. CustomNFeFiller shifts the column footer down by the page footer height
			// when the second page is added.
			CustomNFeFiller custom = new CustomNFeFiller(DefaultJasperReportsContext.getInstance(), jasperReport);
			JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(objetos);
			// A new filler per call keeps the page counter starting at -1 for every report.
			myJPrint = custom.fill(parametros, ds);
		} catch (JRException jrExp) {
			log.error(jrExp);
		} finally {
            Thread.currentThread().setContextClassLoader(systemClassLoader);
        }
		return myJPrint;
	}

	/**
	 * Retorna a instancia de um relatorio sem parametro
	 * 
	 * @param reportName
	 *            report usados pelo relatorio
	 * @param objetos
	 *            dados utilizados pelo relatorio
	 */
	public static JasperPrint generateReport(String reportName, List<?> objetos) {
		// Fresh empty parameter map; rows come only from objetos.
		return generateReport(reportName, new HashMap<>(), objetos);
	}

	/**
	 * Retorna a instancia de um relatorio sem parametro e baseado no enum
	 * 
	 * @param reportName
	 *            report usados pelo relatorio
	 * @param objetos
	 *            dados utilizados pelo relatorio
	 */
	public static JasperPrint generateReport(RelatoriosEnum reportName, List<?> objetos) {
		// The enum only supplies the path; the call is the same as the String variant.
		return generateReport(reportName.getCaminhoRelatorio(), new HashMap<>(), objetos);
	}

	/**
	 * Aciona a guilhotina da impressora possibilitando fazer o corte da bobina
	 * de impressão
	 */
	public static void acionarGuilhotinaImpressora(ParametroImpressao parametroImpressao) {
		// Does nothing unless parameters are present, automatic cutting is turned on and a default
		// printer exists.
		if (parametroImpressao != null && parametroImpressao.isAcionarGuilhotinhaAutomaticamente()) {
			// Without a default printer the method returns silently.
			PrintService lookupDefaultPrintService = PrintServiceLookup.lookupDefaultPrintService();
			if (lookupDefaultPrintService == null) {
				return;
			}
			DocPrintJob dpj = lookupDefaultPrintService.createPrintJob();
			// These two control characters make up the whole document sent to the printer.
			InputStream stream = new ByteArrayInputStream(("" + (char) 27 + (char) 109).getBytes());
			// AUTOSENSE hands the raw bytes to the print service without declaring any document
			// format.
			DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
			Doc doc = new SimpleDoc(stream, flavor, null);
			try {
				dpj.print(doc, null);
			} catch (PrintException e) {
				// A print failure is only logged, and the method returns normally.
				log.error("Erro ao acionar guilhotinha automatica." + e);
			}
		}
	}
	
	/**
	 * Left margin is margem, right is MARGEM_DEFAULT minus margem, top is MARGEM_DEFAULT. Example:
	 * margem 15 gives left 15, right 5, top 20; a null margem gives left 20, right 0, top 20.
	 */
	public static JasperPrint generateJrxmlReport(RelatoriosEnum reportName, Map<String, Object> parametros, Integer margem, List<?> objetos)
			throws JRException {
		margem = margem == null ? MARGEM_DEFAULT : margem;
		return generateJrxmlReportMargemEsquerdaDireita(reportName.getCaminhoRelatorio(), parametros, margem, objetos, MARGEM_DEFAULT);
	}

	/**
	 * Same as the enum overload, but reportName is the .jrxml file name relative to the reports
	 * folder.
	 */
	public static JasperPrint generateJrxmlReport(String reportName, Map<String, Object> parametros, Integer margem, List<?> objetos)
			throws JRException {
		margem = margem == null ? MARGEM_DEFAULT : margem;
		return generateJrxmlReportMargemEsquerdaDireita(reportName, parametros, margem, objetos, MARGEM_DEFAULT);
	}

	/**
	 * Same split as above, except the top margin can also be chosen. A null left or top value
	 * falls back to MARGEM_DEFAULT.
	 */
	public static JasperPrint generateJrxmlReport(String reportName, Map<String, Object> parametros, Integer margemLeft, List<?> objetos, Integer margemTop)
			throws JRException {
		margemLeft = margemLeft == null ? MARGEM_DEFAULT : margemLeft;
		margemTop = margemTop == null ? MARGEM_DEFAULT : margemTop;
		return generateJrxmlReportMargemEsquerdaDireita(reportName, parametros, margemLeft, objetos, margemTop);
	}

	/**
	 * Label variant: margemLeft is applied to both sides. Example: margemLeft 10 and margemTop
	 * null give left 10, right 10, top 20.
	 */
	public static JasperPrint generateEtiquetaJrxmlReport(String reportName, Map<String, Object> parametros, Integer margemLeft, List<?> objetos, Integer margemTop)
			throws JRException {
		margemLeft = margemLeft == null ? MARGEM_DEFAULT : margemLeft;
		margemTop = margemTop == null ? MARGEM_DEFAULT : margemTop;
		return generateJrxmlReportMargemDireita(reportName, parametros, margemLeft, objetos, margemTop);
	}
	
	/**
	 * JRException from loading, compiling or filling reaches the caller. Only an SQLException from
	 * the connection is logged, and it yields null.
	 */
	private static JasperPrint generateJrxmlReportMargemEsquerdaDireita(String reportName, Map<String, Object> parametros, Integer margem, List<?> objetos, Integer margemTop)
			throws JRException {
		// The .jrxml source is read on every call and compiled below, after its margins change, so
		// each call recompiles it.
		JasperDesign design = JRXmlLoader.load(reportsPath().concat(reportName));
		// the right margin takes what the left margin leaves of the default
		Integer diferencaDireita = MARGEM_DEFAULT - margem;
		JasperPrint fillReport = null;
		String applicationName = "?ApplicationName=VelvoNor-ECF-Relatorio";
		try (Connection connection = DriverManager.getConnection(PropertiesHelper.getProperty("db.url") + applicationName,
				PropertiesHelper.getProperty("db.usuario"), PropertiesHelper.getProperty("db.senha"))) {
			Thread.currentThread().setContextClassLoader(Bootstrap.class.getClassLoader());

			design.setLeftMargin(margem);
			design.setRightMargin(diferencaDireita);
			design.setTopMargin(margemTop);
			JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(objetos);
			// Compiling after the margin setters bakes these margins into this compiled report
			// only.
			JasperReport report = JasperCompileManager.compileReport(design);
			// A null list selects the connection fill, so the report's query supplies the rows.
			// Otherwise the beans are the rows and the open connection goes unused.
			if (objetos == null) {
				fillReport = gtechFiller.fillReport(report, parametros, connection);
			} else {
				fillReport = gtechFiller.fillReport(report, parametros, ds);
			}
		} catch (SQLException e) {
			log.error(String.format("Erro ao gerar o report [%s].", reportName), e);
		}
		return fillReport;
	}

	/**
	 * Same flow as the left/right variant, except both side margins equal margem.
	 */
	private static JasperPrint generateJrxmlReportMargemDireita(String reportName, Map<String, Object> parametros, Integer margem, List<?> objetos, Integer margemTop)
			throws JRException {
		JasperDesign design = JRXmlLoader.load(reportsPath().concat(reportName));
		JasperPrint fillReport = null;
		String applicationName = "?ApplicationName=VelvoNor-ECF-Relatorio";
		try (Connection connection = DriverManager.getConnection(PropertiesHelper.getProperty("db.url") + applicationName,
				PropertiesHelper.getProperty("db.usuario"), PropertiesHelper.getProperty("db.senha"))) {
			Thread.currentThread().setContextClassLoader(Bootstrap.class.getClassLoader());

			design.setLeftMargin(margem);
			design.setRightMargin(margem);
			design.setTopMargin(margemTop);
			JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(objetos);
			JasperReport report = JasperCompileManager.compileReport(design);
			if (objetos == null) {
				fillReport = gtechFiller.fillReport(report, parametros, connection);
			} else {
				fillReport = gtechFiller.fillReport(report, parametros, ds);
			}
		} catch (SQLException e) {
			log.error(String.format("Erro ao gerar o report [%s].", reportName), e);
		}
		return fillReport;
	}

	/**
	 * Builds the user home path, a separator, then nome plus ".pdf"; for example, nome "vendas"
	 * gives vendas.pdf in the home directory. The File is returned even if export failed, because
	 * exportReportToPdf only logs errors.
	 */
	public static File exportarRelatorioParaArquivo(JasperPrint relatorio, String nome) {
		StringBuilder builder = new StringBuilder();
		builder.append(PropertiesHelper.USER_HOME);
		builder.append(File.separatorChar);
		builder.append(nome.concat(".pdf"));

		String nomeArquivo = builder.toString();

		log.info("Gerando arquivo de relatório em " + nomeArquivo);
		exportReportToPdf(relatorio, nomeArquivo);

		return new File(nomeArquivo);
	}

	/**
	 * diretorio is a full path without extension: "/tmp/caixa" becomes "/tmp/caixa.pdf".
	 */
	public static void exportarRelatorioParaPdf(JasperPrint relatorio, String diretorio) {
		String nomeArquivo = diretorio.concat(".pdf");

		log.info("Gerando relatório em " + nomeArquivo);
		exportReportToPdf(relatorio, nomeArquivo);
	}

	private static void exportReportToPdf(JasperPrint relatorio, String nomeArquivo) {
		// try-with-resources closes the file stream; every exception below is logged and not
		// rethrown.
		try (OutputStream output = new FileOutputStream(new File(nomeArquivo))) {
			JasperExportManager.exportReportToPdfStream(relatorio, output);
		} catch (FileNotFoundException e) {
			log.error("Arquivo não foi encontrado?", e);
		} catch (JRException e) {
			log.error("Ocorreu um erro ao exportar o relatório", e);
		} catch (Exception e) {
			log.error("Ocorreu uma exceção ao exportar o arquivo", e);
		}
	}

	/**
	 * Turns the bundle's reports/ entry into a file-system path with FileLocator, which extracts
	 * the entry to a file when the bundle is packed. On any failure it logs and returns an empty
	 * string instead of throwing.
	 */
	private static String reportsPath() {
		try {
			URL confURL = Bootstrap.getDefault().getBundle().getEntry("reports/");
			return FileLocator.toFileURL(confURL).getFile();
		} catch (Exception e) {
			log.error("Erro ao buscar o report.", e);
			return "";
		}

	}
}
