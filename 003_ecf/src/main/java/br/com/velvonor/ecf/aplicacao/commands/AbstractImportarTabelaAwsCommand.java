/*
 * Fetches a text file over HTTP and runs each non-comment line as a native SQL statement, each in
 * its own transaction, counting lines read and lines that succeeded. importarTabelaWebservice gets
 * the response from comunicarComWebservice, reports progress and cancellation through the monitor,
 * and stores both counters in fields that the getters expose after the run. The counters are reset
 * each time a response stream is opened, so they describe only the most recent import.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.VelvonorEntityManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;

import javax.persistence.EntityTransaction;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;

public abstract class AbstractImportarTabelaAwsCommand extends VelvonorCommand {

	/**
	 * Kinds of table that can be imported; descricao is the label inserted into the monitor's task
	 * names.
	 */
	public enum TipoTabelaImportadaEnum {

		BENEFICIO_FISCAL("Benefício Fiscal"),

		NCM("NCM"),

		PARAMETRO_NCM("Parâmetros de NCM");

		private String descricao;

		TipoTabelaImportadaEnum(String descricao) {
			this.descricao = descricao;
		}

		public String getDescricao() {
			return descricao;
		}

	}

	private Logger log = Logger.getLogger(AbstractImportarTabelaAwsCommand.class);

	/**
	 * Count of non-comment lines read in the current run; a line counts even if its statement
	 * later fails.
	 */
	private int linhasEncontradas;

	/**
	 * Incremented only after a statement commits, so it never exceeds linhasEncontradas.
	 */
	private int linhasSucesso;

	/**
	 * Returns CANCEL_STATUS when the fetch fails, the monitor is cancelled, an HTML page appears
	 * or reading fails, and OK_STATUS otherwise, even if single statements failed. Statements
	 * committed before a cancel are not undone.
	 */
	protected IStatus importarTabelaWebservice(IProgressMonitor monitor, String pathAndFile, TipoTabelaImportadaEnum tipoTabela) {
		String inputLine;
		StringBuilder sbQuery = null;
		EntityTransaction transaction = null;
		HttpResponse httpResponse = comunicarComWebservice(pathAndFile);

		// A null response means comunicarComWebservice has already logged the cause.
		if (httpResponse == null)
			return Status.CANCEL_STATUS;
		monitor.setTaskName("Atualizando " + tipoTabela.getDescricao() + ". Aguarde!");
		monitor.setTaskName("Atualizando " + tipoTabela.getDescricao() + ". (pode levar alguns minutos) Aguarde!");

		// Try-with-resources closes the reader on every exit, including the early returns inside
		// the loop.
		try (BufferedReader rd = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()))) {
			sbQuery = new StringBuilder();
			linhasEncontradas = 0;
			linhasSucesso = 0;
			inputLine = "";
			EntityManagerImpl entityManager;
			while ((inputLine = rd.readLine()) != null) {
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
				// Any line containing "<html>" is treated as an error page rather than SQL; lines
				// before it have already been committed.
				if (inputLine.toLowerCase().contains("<html>")) {
					log.warn("Não encontrado o arquivo " + pathAndFile + " no Webservice da Nortesul");
					return Status.CANCEL_STATUS;
				}
				// Lines starting with "--" are SQL comments: they are neither executed nor
				// counted.
				if (inputLine.startsWith("--"))
					continue;
				linhasEncontradas++;
				log.info("\n\n[INFO: EXECUTANDO COMMANDO -->]\n");
				log.info(inputLine);
				// Each line gets its own begin/commit, so a failure rolls back only that statement
				// and the loop continues.
				entityManager = (EntityManagerImpl) VelvonorEntityManager.getEntityManager();
				transaction = entityManager.getTransaction();
				sbQuery.append(inputLine + "\n");
				try {
					transaction.begin();
					entityManager.createNativeQuery(inputLine).executeUpdate();
					transaction.commit();
					if (!inputLine.toLowerCase().contains("update ncm ") || !inputLine.toLowerCase().contains("update parametro "))
						linhasSucesso++;
				} catch (Exception ex) {
					// The failure is classified by substrings of the database message; the index
					// name is checked first so NCM duplicates are told apart from other
					// duplicate-key errors.
					if (ex.getMessage().contains("duplicate key") && ex.getMessage().contains("ncm_excecao_idxunique")) {
						log.error("ERROR: NCM Já Cadastrado.\n");
					} else if (ex.getMessage().contains("duplicate key")) {
						log.error("ERROR: Parâmetro já cadastrado.\n");
					} else if (ex.getMessage().contains("idx_parametro_beneficio_fiscal_unique")) {
						log.error("ERROR: Benefício Fiscal já cadastrado.\n");
					} else {
						log.error("ERROR: Erro ao executar a função para atualizar os NCM e seus Parâmetros.\n" + ex);
					}
					// Rolls back the failed transaction before the next line begins a new one.
					entityManager.getTransaction().rollback();
				}
				// Progress advances one unit per executed line, whether or not it succeeded.
				monitor.worked(1);
			}
			monitor.setTaskName(tipoTabela.getDescricao() + " importado com sucesso\n Total registros: " + linhasEncontradas + " | Linhas Sucesso: " + linhasSucesso);

		} catch (IOException | IllegalStateException e) {
			log.error("Ocorreu um erro ao buscar a tabela", e);
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	/**
	 * Comunicação via HTTP com Webservice na AWS
	 * 
	 * @param pathAndFile
	 * @return a resposta HTTP, ou null em caso de erro
	 */
	protected HttpResponse comunicarComWebservice(String pathAndFile) {
		log.debug("Iniciando comunicação via HTTP com webservice (AWS)");
		HttpClient client;
		HttpGet request;
		try {
			// A new client is built on each call. Any response, whatever its HTTP status, is
			// returned, which is why the caller checks for HTML content; every exception is logged
			// and ends in null.
			client = HttpClientBuilder.create().build();
			request = new HttpGet(pathAndFile);
			return client.execute(request);
		} catch (UnknownHostException e) {
			log.error("Não foi possível estabelecer uma conexão com internet para ser feita a busca do arquivo.", e);
		} catch (ArrayIndexOutOfBoundsException e) {
			log.error("Erro ao validar os dados da tabela. Certifique se houve modificações na tabela!", e);
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar ou manipular a tabela", e);
		}

		return null;
	}

	/**
	 * Reflects the last run of importarTabelaWebservice.
	 */
	public int getLinhasEncontradas() {
		return linhasEncontradas;
	}

	public void setLinhasEncontradas(int linhasEncontradas) {
		this.linhasEncontradas = linhasEncontradas;
	}

	public int getLinhasSucesso() {
		return linhasSucesso;
	}

	public void setLinhasSucesso(int linhasSucesso) {
		this.linhasSucesso = linhasSucesso;
	}

}
