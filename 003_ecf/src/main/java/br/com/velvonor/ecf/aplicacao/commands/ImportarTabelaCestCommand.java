/*
 * Imports the CEST table into the system and can then fill in each product's CEST from its NCM.
 * The handler first starts a background job that downloads a semicolon-separated file over HTTP,
 * and importarDados parses each line into the shared listCest field. When that job ends, a
 * UI-thread callback either goes on to salvarImportacao or, on any non-OK result, offers to load a
 * local CSV file, which a second job parses into the same list. salvarImportacao shows the parsed
 * rows in a dialog, saves each row in a third job, and may then update the products whose NCM
 * matches exactly one current CEST.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.FileHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.ecf.aplicacao.services.CESTService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.dominio.modelo.cest.CEST;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.ImportacaoCESTDialog;
import br.com.velvonor.ecf.telas.jobs.AberturaSistemaSchedulingRule;

import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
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

public class ImportarTabelaCestCommand extends AbstractHandler {

	private static Logger log = Logger
			.getLogger(ImportarTabelaCestCommand.class);
	/**
	 * Filled by the download job or the file job, then read by the dialog and the saving job in
	 * salvarImportacao; it is not synchronized, so those steps rely on running one after another.
	 */
	private List<CEST> listCest = Lists.newArrayList();

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Reset so that a repeated run of the command does not save rows left over from an earlier
		// import.
		listCest = Lists.newArrayList();
		Job jobImportarWebservice = new Job(
				"Buscando tabela no Webservice") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					log.info("Buscando a Tabela do CEST no Webservice da Vetrasys...");
					monitor.setTaskName("Buscando a Tabela do CEST no Webservice da Vetrasys...");
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					} else {
						return importarTabelaWebservice(monitor);
					}
				} catch (Exception e) {
					log.error(
							"Erro ao buscar a tabela do servidor " + e);
					return Status.CANCEL_STATUS;
				}
			}
		};
		// Jobs whose scheduling rules conflict with this one do not run at the same time as it.
		jobImportarWebservice.setRule(AberturaSistemaSchedulingRule
				.getDefaultRule());
		jobImportarWebservice.setUser(true);
		jobImportarWebservice.schedule();

		// done is called off the UI thread, so the dialogs below are posted to the display with
		// asyncExec.
		jobImportarWebservice.addJobChangeListener(new JobChangeAdapter() {

			public void done(IJobChangeEvent event) {
				Display.getDefault().asyncExec(() -> {
    				// Only the shared OK status leads to saving; a user cancel, an HTML reply, or
    				// an I/O, parse or other exception all return CANCEL_STATUS and lead to the
    				// prompt for a local file.
    				if(event.getResult().equals(Status.OK_STATUS)) {
    					salvarImportacao();
    				} else {
    					
    					if (MessageHelper
    							.openQuestionWarnYesNo("Não encontrado o arquivo da tabela CEST no Webservice da Vetrasys!\n"
    									+ "Deseja importar a tabela a partir de um arquivo?\n"
    									+ "A tabela CEST é apenas necessária em ambiente de homologação") == IDialogConstants.YES_ID){
    						importarTabelaArquivo();
    					}
    				}
    			});
			};
		});

		return null;
	}

	private IStatus importarTabelaWebservice(IProgressMonitor monitor) {

		String line;

		try {
			HttpClient client = HttpClientBuilder.create().build();
			log.info("Buscando tabela no webservice");
			// 1250 is a fixed total rather than the real line count, and each line read reports
			// one unit of work.
			monitor.beginTask("Importando a Tabela CEST. Aguarde!", 1250);
			HttpGet request = new HttpGet(getEnderecoServidor());
			HttpResponse response = client.execute(request);
			try (BufferedReader reader = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent()))) {

				while ((line = reader.readLine()) != null) {

					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}

					// A reply containing an html tag is taken as the file not being found; rows
					// parsed before it stay in listCest, but the result is cancel.
					if (line.toLowerCase().contains("<html>")) {
						log.warn("Não encontrado o arquivo da tabela CEST no Webservice da Vetrasys");
						return Status.CANCEL_STATUS;
					}

					monitor.worked(1);

					// split drops trailing empty fields, so a line with fewer than six fields
					// makes importarDados throw an index exception, which is not caught here and
					// ends the job through the catch in run.
					String[] linha = line.split(";");
					CEST cest = importarDados(linha);
					if (cest != null) {
						listCest.add(cest);
					}

				}
			} catch (IOException e) {
				log.error("Ocorreu um erro ao buscar a tabela", e);
				return Status.CANCEL_STATUS;
			}

			monitor.setTaskName("Tabela importada com sucesso");
			return Status.OK_STATUS;

		} catch (IOException | IllegalStateException | ParseException e) {
			log.error("Ocorreu um erro ao buscar a tabela", e);
			return Status.CANCEL_STATUS;
		}
	}

	private void importarTabelaArquivo() {
		// Cleared again because a failed download may already have added some rows.
		listCest = Lists.newArrayList();
		FileDialog dialog = new FileDialog(ShellHelper.getActiveShell());
		dialog.setFilterExtensions(new String[] { "*.csv" });
		dialog.setText("Selecione o arquivo da Tabela CEST");
		// open returns null when the user closes the dialog without choosing a file, and then
		// nothing more happens.
		String arquivo  = dialog.open();

		if (arquivo != null) {

			Job job = new Job("Importando CEST") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {

					try {
						CEST cest;

						File file = new File(arquivo);

						List<String> linhas = FileHelper.lerLinhas(file);
						
						// The total is the line count plus one; for example, a 100-line file gives
						// 101 units, and the loop reports 100 of them.
						monitor.beginTask("Importando a Tabela CEST",
								linhas.size() + 1);

						for (String line : linhas) {

							if (monitor.isCanceled()) {
								return Status.CANCEL_STATUS;
							}

							monitor.worked(1);

							String[] linha = line.split(";");
							cest = importarDados(linha);
							if (cest != null) {
								listCest.add(cest);
							}

						}

						// Saving opens dialogs, so it is posted to the UI thread, and it is
						// reached only when every line parsed without an exception.
						Display.getDefault().asyncExec((() -> {
								salvarImportacao();
						}));

					} catch (Exception e) {
						log.error("Ocorreu um erro ao importar a tabela", e);
						return Status.CANCEL_STATUS;
					}

					monitor.done();
					return Status.OK_STATUS;
				}
			};
			job.setUser(true);
			job.schedule();
		}
	}

	private void salvarImportacao() {

		List<String> listCestErro = Lists.newArrayList();
		List<String> listProdutoErro = Lists.newArrayList();

		ImportacaoCESTDialog dialog = new ImportacaoCESTDialog(listCest);
		// Anything other than OK from the dialog is treated as a cancel, and nothing is saved.
		if (dialog.open() != Window.OK) {
			return;
		} else {

			Job job = new Job(
					"Salvando a importação do CEST. Aguarde!") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {

					// Each row is saved by its own call, so one failure does not stop the
					// remaining rows from being tried.
					for (CEST tabCest : listCest) {
						try {
							new CESTService().salvarTabela(tabCest);
						} catch (Exception e) {
							// Failures whose message mentions "idx_cest" are listed for the user
							// as duplicates. Any other failure is logged and listed with its error,
							// and the loop carries on.
							String mensagemErro = e.getMessage();
							if (mensagemErro != null && mensagemErro.contains("idx_cest")) {
								StringBuilder sbError = new StringBuilder();
								sbError.append("NCM: ").append(
										tabCest.getNcm());
								// The parts are joined with no separator, so an entry reads like
								// "NCM: 22021000CEST: 0300100DESCRIÇÃO: ...".
								sbError.append("CEST: ").append(
										tabCest.getCest());
								sbError.append("DESCRIÇÃO: ").append(
										tabCest.getDescricaoCest());
								listCestErro.add(sbError.toString());
							} else {
								log.error("Erro ao salvar o CEST " + tabCest.getCest(), e);
								listCestErro.add("CEST: " + tabCest.getCest() + " ERRO: " + e);
							}
						}
					}

					// Results are shown only after every row has been tried; the job itself
					// returns OK even when some rows failed.
					Display.getDefault().asyncExec((() -> {

						// Any failed row, whether a duplicate or another error, ends here under
						// the duplicate message, and products are then not updated.
						if (!listCestErro.isEmpty()) {
							MessageHelper
									.openWarningMultiStatus(
											"Erro ao importar CEST",
											"Não foi possível importar alguns registros\n"
													+ "Motivo: O(s) registro(s) já existe no sistema!",
											listCestErro);
							return;
						} else if (MessageHelper
								.openQuestionYesNo(
										"Deseja atualizar os produtos, informando o CEST conforme o NCM?") != IDialogConstants.YES_ID) {
							return;
						} else {

							// The product update runs inside the asyncExec block, so it runs on
							// the UI thread.
							ProdutoService serviceProduto = new ProdutoService();
							for (Produto p : serviceProduto
									.findAllEmpresas()) {
								// Products without an NCM are skipped and are not listed as
								// errors.
								if (p.getNcm() == null || p.getNcm().isEmpty()) {
									continue;
								}
								List<CEST> cestList = new CESTService().findTabelaByNcmVigencia(p.getNcm());
								// Only an NCM with exactly one current CEST is applied; both no
								// match and several matches list the product, although the message
								// names only the case of several.
								if(cestList.isEmpty() || cestList.size() > 1) {
									StringBuilder sbError = new StringBuilder();
									sbError.append(new StringBuilder().append("Produto: ").append(p.getCodDescricaoNcm()).toString());
									listProdutoErro.add(sbError.toString());
								} else {
									p.setCest(cestList.get(0).getCest());
									serviceProduto.saveOrUpdate(p);
									continue;
								}
								
							}

							if (listProdutoErro.isEmpty()) {
								MessageHelper
										.openInformation("Todos os produtos foram atualizados com sucesso!");
							} else {
								MessageHelper
										.openWarningMultiStatus(
												"Atualização de Produtos",
												"Não foi possível atualizar alguns produtos\n"
														+ "Motivo: O NCM  do(s) produto(s) possui mais que um CEST!",
												listProdutoErro);
							}

							return;

						}
					}));

					return Status.OK_STATUS;
				}
			};
			job.setUser(true);
			job.schedule();
		}

	}

	/**
	 * Converte uma linha do CSV (item;cest;ncm;vigencia;versao;descricao) em CEST.
	 * Retorna null para o cabeçalho e para linhas sem NCM.
	 */
	private static CEST importarDados(String[] linha) throws ParseException {

		// A row whose first field contains ITEM, in any letter case, is taken as the header row.
		if (linha[0].toUpperCase().contains("ITEM")) {
			return null;
		} else if (StringUtils.isEmpty(linha[2]) || linha[2].contains("NUL")) {
			return null;
		}

		CEST tabelaCest = new CEST();
		tabelaCest.setNumeroItem(linha[0]);
		tabelaCest.setCest(FormatterHelper.onlyNumber(linha[1].trim()));
		tabelaCest.setNcm(FormatterHelper.onlyNumber(linha[2].trim()));
		// A ParseException from the date goes to the caller, which ends that import with a cancel
		// status.
		tabelaCest.setDataVigencia(FormatterHelper.parseDate(linha[3]));
		tabelaCest.setVersao(linha[4]);
		tabelaCest.setDescricaoCest(linha[5]);

		log.debug("Item importado: " + tabelaCest.toString());

		return tabelaCest;

	}

	/**
	 * Joins the server path from VersaoHelper with the CEST file name to form the URL that the
	 * download job requests.
	 */
	public static String getEnderecoServidor() {
		StringBuilder endereco = new StringBuilder();
		endereco.append(VersaoHelper.getEnderecoServidor());
		endereco.append(getNameFileCEST());
		return endereco.toString();
	}

	/**
	 * Builds "CEST-", then the value from getVersaoAnoMesTabelaServidor, then ".csv".
	 */
	private static String getNameFileCEST() {
		StringBuilder strend = new StringBuilder();
		strend.append("CEST-");
		strend.append(VersaoHelper.getVersaoAnoMesTabelaServidor());
		strend.append(".csv");
		return strend.toString();
	}

}
