/*
 * Imports the IBPT tax table (NCM rows with federal, state and municipal rates and validity
 * dates), first by downloading a CSV from a server and, if that fails, from a local CSV the user
 * picks. execute schedules a background download job. When it ends, a listener on the UI thread
 * either opens the review dialog or asks whether to import from a file. Both paths parse
 * semicolon-separated lines through importarDados into the shared listIbpt field. salvarImportacao
 * then shows those rows for confirmation and saves each one in another job, collecting failures to
 * report at the end.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FileHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.ecf.aplicacao.services.TabelaIBPTService;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ibpt.TabelaIBPT;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ibpt.VersaoTabelaIBPTEnum;
import br.com.velvonor.ecf.telas.dialogs.ImportacaoTabelaIBPTDialog;
import br.com.velvonor.ecf.telas.jobs.AberturaSistemaSchedulingRule;

import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

public class ImportarTabelaIbptCommand extends AbstractHandler {

	private static Logger log = Logger.getLogger(ImportarTabelaIbptCommand.class);
	
	/**
	 * Filled by the background jobs and read later on the UI thread and by the save job; it is
	 * replaced with a new list at the start of each import so rows from an earlier run never mix
	 * in.
	 */
	private List<TabelaIBPT> listIbpt  = Lists.newArrayList();
	
	public static final String FILENAME_IBPT = "TabelaIBPTax";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		listIbpt = Lists.newArrayList();

		Job jobImportarWebservice = new Job("Buscando tabela no Webservice") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					log.info("Buscando a Tabela do IBPT no Webservice da Acme...");
					monitor.setTaskName("Buscando a Tabela do IBPT no Webservice da Acme...");
					
					// Checked before any network work so a cancel right after scheduling skips the
					// request entirely.
					if (monitor.isCanceled()) return Status.CANCEL_STATUS;
					
					return importarTabelaWebservice(monitor);
				}
				catch (Exception e) 
				{log.error("Erro ao buscar a tabela do servidor " + e);} 
				
				// Any exception ends as a cancel status, which the listener handles the same way
				// as a missing file: it offers the import from a file.
				return Status.CANCEL_STATUS;
			}
		};
		
		// The shared scheduling rule keeps this job from running at the same time as other jobs
		// holding a conflicting rule.
		jobImportarWebservice.setRule(AberturaSistemaSchedulingRule.getDefaultRule());
		jobImportarWebservice.setUser(true);
		jobImportarWebservice.schedule();
		jobImportarWebservice.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {
				// The listener runs on a job thread, so dialogs are moved onto the SWT UI thread
				// with asyncExec.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// Any non-OK result leads to the question path: user cancel, no version
						// found, a failed request, an HTML reply or a parse error.
						if (event.getResult().isOK()) 
							salvarImportacao();
						else {
							// The message shows the latest stored version, or "Não disponível"
							// when the service returns null.
							String msg = String.format(
									"Não encontrado o arquivo da tabela IBPT no Webservice da Acme!%n" +
									 "Versão atual da tabela no sistema: %s%n" +
									 "Deseja importar uma nova tabela a partir de um arquivo?",
									 (new TabelaIBPTService().findUltimaVersaoTabela() != null ?
									 new TabelaIBPTService().findUltimaVersaoTabela() : "Não disponível"));
							int xStatus = MessageHelper.openQuestionWarnYesNo(msg);
							if (xStatus == IDialogConstants.YES_ID)
								importarTabelaArquivo();
						}
					}
				});
			}
		});
		return null;
	}

	private IStatus importarTabelaWebservice(IProgressMonitor monitor) {

		// The line count is unknown before reading, so 10500 is a fixed total and each line adds
		// one unit of work.
		monitor.beginTask("Importando a Tabela IBPT. Aguarde!", 10500);
		log.info("Importando a Tabela IBPT. Aguarde!");

		// A null response means either no table version was found or the request threw; both
		// return cancel.
		HttpResponse response = comunicarComWebservice();

		if (response == null)
			return Status.CANCEL_STATUS;

		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(response.getEntity().getContent()));) {
			String line;
			while ((line = reader.readLine()) != null) {

				if (monitor.isCanceled()) 
					return Status.CANCEL_STATUS;

				// o servidor devolve uma página HTML quando o arquivo não existe
				if (line.toLowerCase().contains("<html>")) {
					log.warn("Não encontrado o arquivo da tabela IBPT no Webservice da Acme");
					return Status.CANCEL_STATUS;
				}

				monitor.worked(1);
				// String.split drops trailing empty fields, so "a;b;;" gives a two-element array.
				String[] linha = line.split(";");

				TabelaIBPT tabelaIbpt = importarDados(linha);

				if (tabelaIbpt != null)
					listIbpt.add(tabelaIbpt);

			}
			monitor.setTaskName("Tabela importada com sucesso");
		} catch (IOException | IllegalStateException | ParseException e) {
			log.error("Ocorreu um erro ao buscar a tabela", e);
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	private HttpResponse comunicarComWebservice() {
		HttpResponse response = null;
		log.info("Iniciando comunicação via HTTP com webservice (AWS)");

		try {
			// Without a version there is no letter to build the file name from, so no request is
			// made.
			if (VersaoHelper.getVersaoIBPTEncontrada() == null) {
				log.warn("Não foi possível encontrar a versão atual da tabela do IBPT");
				return null;
			}

			HttpClient client = HttpClientBuilder.create().build();
			HttpGet request = new HttpGet(getEnderecoServidor(VersaoHelper.getVersaoIBPTEncontrada()));
			 
			// The response is returned whatever its HTTP status; an error page is only detected
			// later by the HTML check while reading.
			response = client.execute(request);

		} catch(UnknownHostException e) {
			log.error("Não foi possível estabelecer uma conexão com internet para ser feita a busca do arquivo.", e);
		} catch(ArrayIndexOutOfBoundsException e) {
			log.error("Erro ao validar os dados da lista de clientes. Certifique se houve modificações na lista!", e);
		} catch(Exception e) {
			log.error("Ocorreu um erro ao buscar ou manipular a lista de clientes", e);
		}

		return response;
	}

	private void importarTabelaArquivo() {

		listIbpt = Lists.newArrayList();

		FileDialog dialog = new FileDialog(ShellHelper.getActiveShell());
		dialog.setFilterExtensions(new String[] { "*.csv" });
		dialog.setText("Selecione o arquivo da TabelaIBPT");
		// open returns null when the user closes the dialog, and then nothing is imported.
		final String arquivo = dialog.open();

		if (arquivo != null) {
			Job job = new Job("Importando Tabela IBPT") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {

					try {
						File file = new File(arquivo);
						// The whole file is read into memory first, so the progress total is
						// exact: one unit per line plus one.
						List<String> linhas = FileHelper.lerLinhas(file);
						monitor.beginTask("Importando a Tabela IBPT", linhas.size() + 1);

						for (String line : linhas) {
							if(monitor.isCanceled()) return Status.CANCEL_STATUS;
							
							monitor.worked(1);
							String[] linha = line.split(";");
							
							TabelaIBPT tabelaIbpt = importarDados(linha);
							
							if (tabelaIbpt != null) 
								listIbpt.add(tabelaIbpt);
						}

						// Reached only when every line was parsed without a cancel or exception;
						// the review dialog must open on the UI thread.
						Display.getDefault().asyncExec(() -> salvarImportacao());

						monitor.done();
					} catch (Exception e) {
						log.error("Ocorreu um erro ao importar a tabela", e);
						return Status.CANCEL_STATUS;
					}

					return Status.OK_STATUS;
				}
			};

			job.setUser(true);
			job.schedule();
		}
	}

	/**
	 * Expects at least twelve fields; indexes 3 and 10 are not read. The exception field is padded
	 * to two characters, so "1" becomes "01", "12" stays as is and an empty field stays empty.
	 * Rates have their dot turned into a comma before parsing, e.g. "13.45" becomes "13,45".
	 */
	private static TabelaIBPT importarDados(String[] linha) throws ParseException  {
		TabelaIBPT tabelaIbpt = new TabelaIBPT();
		
		// A first field containing "codigo" marks the header row, which is skipped.
		if(linha[0].contains("codigo")) {
			return null; // linha de cabeçalho
		}
		// Only 8-character NCM codes are kept; any other length is silently dropped, not reported.
		if (linha[0].length() != 8) 
			return null;
		
		tabelaIbpt.setCodigoNcm(linha[0]);	
		tabelaIbpt.setExcecaoNcm(linha[1].length() == 1 ? "0".concat(linha[1]) : linha[1].length() > 1 ? linha[1] : "");
		tabelaIbpt.setTipo(linha[2]);
		tabelaIbpt.setAliquotaNacionalFederal(FormatterHelper.parseBigDecimal(linha[4].replace(".", ",")));
		tabelaIbpt.setAliquotaImportadosFederal(FormatterHelper.parseBigDecimal(linha[5].replace(".", ",")));
		tabelaIbpt.setAliquotaEstadual(FormatterHelper.parseBigDecimal(linha[6].replace(".", ",")));
		tabelaIbpt.setAliquotaMunicipal(FormatterHelper.parseBigDecimal(linha[7].replace(".", ",")));
		tabelaIbpt.setVigenciaInicio(FormatterHelper.parseDate(linha[8]));
		tabelaIbpt.setVigenciaFim(FormatterHelper.parseDate(linha[9]));
		tabelaIbpt.setVersao(linha[11]);
		// The state comes from the logged-in company, not from the file.
		tabelaIbpt.setEstado(EmpresaHelper.getEstadoEmpresaLogada());
		
		log.info("Importado o item: " + tabelaIbpt.toString());
		
		return tabelaIbpt;
	}

	/**
	 * Called only on the UI thread, since it opens a dialog; saving happens only if the user
	 * confirms with OK.
	 */
	private void salvarImportacao() {
		ImportacaoTabelaIBPTDialog dialogImportacao = new ImportacaoTabelaIBPTDialog(listIbpt);
		if (dialogImportacao.open() == Window.OK) {
			Job job = new Job("Salvando a Tabela IBPT") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {

					List<String> listIbptErro = Lists.newArrayList();
					TabelaIBPTService service = new TabelaIBPTService();
					monitor.beginTask("Salvando a Tabela IBPT", listIbpt.size() + 1);

					for (TabelaIBPT tabIbpt : listIbpt) {
						if(monitor.isCanceled()) {
							// A cancel stops saving midway; rows saved so far stay saved and no
							// result message is shown.
							return Status.CANCEL_STATUS;
						}
						try {
							monitor.worked(1);
							service.salvarTabela(tabIbpt);
						}
						catch(Exception e) {
							// A duplicate is detected only by the database message naming the
							// idx_tabela_ibpt index and "already exists"; it becomes a readable
							// line with NCM, exception and validity dates.
							if(e.getMessage() != null && e.getMessage().contains("idx_tabela_ibpt") && e.getMessage().contains("already exists")) {
								StringBuilder sbError = new StringBuilder();
								sbError.append("NCM: ")
								 .append(tabIbpt.getCodigoNcm())
								 .append((!tabIbpt.getExcecaoNcm().isEmpty() ? " / " + tabIbpt.getExcecaoNcm() : ""))
								 .append(" - Vigência Inicial ")
								 .append(FormatterHelper.formatDate(tabIbpt.getVigenciaInicio()))
								 .append(" - Vigência Final ")
								 .append(FormatterHelper.formatDate(tabIbpt.getVigenciaFim()));
								listIbptErro.add(sbError.toString());							
							} else {
								// Any other failure is logged and listed with its error, so the
								// table is not reported as saved
								log.error("Erro ao salvar o NCM " + tabIbpt.getCodigoNcm(), e);
								listIbptErro.add("NCM: " + tabIbpt.getCodigoNcm() + " ERRO: " + e);
							}
						}
					}

					// Results are shown on the UI thread; any entry in listIbptErro gives a
					// warning with the list, otherwise a success message.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							if (!listIbptErro.isEmpty()) {
								StringBuilder sbError = new StringBuilder();
							    sbError.append("Não foi possível importar alguns registros")
							    	 .append("\n")
							    	 .append("Motivo: O(s) registro(s) já existe no sistema!");
							    MessageHelper.openWarningMultiStatus(
							    		"Erro ao importar tabela", 
							    		sbError.toString(), 
							    		listIbptErro);
							} else {
								MessageHelper.openInformation("A Tabela do IBPT foi salva com sucesso!");
							}
						}
					});

					return Status.OK_STATUS;
				}
			};

			job.schedule();
		}
	}

	/**
	 * The address is the server base, then "tabelas-teste/" in support mode or "tabelas/"
	 * otherwise, then the file name.
	 */
	private static String getEnderecoServidor(VersaoTabelaIBPTEnum versaoTabela) {
		StringBuilder endereco = new StringBuilder();
		endereco.append(VersaoHelper.getServidorTabelas());

		if (PropertiesHelper.getApiModeSuporte())
			endereco.append("tabelas-teste/");
		else
			endereco.append("tabelas/");

		endereco.append(getNameFileIBPT(versaoTabela));
		
		log.debug("Buscando a tabela IBPT no seguinte endereço: " + endereco.toString());
		
		return endereco.toString();
	}

	/**
	 * With sigla SP, the year part YY, semester S and version letter L, the name is
	 * "TabelaIBPTaxSP" + "YY.SL" + ".csv".
	 */
	public static String getNameFileIBPT(VersaoTabelaIBPTEnum versaoTabela) {
		StringBuilder nomeArquivo = new StringBuilder();
		nomeArquivo.append(FILENAME_IBPT);
		nomeArquivo.append(EmpresaHelper.getEstadoEmpresaLogada().getSigla());
		nomeArquivo.append(getVersaoTabelaServidor(versaoTabela));
		nomeArquivo.append(".csv");

		return nomeArquivo.toString();
	}

	/**
	 * Built from the current date on every call, so the requested file changes as soon as the
	 * semester changes.
	 */
	public static String getVersaoTabelaServidor(VersaoTabelaIBPTEnum versaoTabela) {
		StringBuilder versao = new StringBuilder();
		versao.append(DateHelper.yearToDateShort(new Date())).append(".");
		versao.append(DateHelper.semesterToDate(new Date()));
		versao.append(versaoTabela.getLetra());

		return versao.toString();
	}
}
