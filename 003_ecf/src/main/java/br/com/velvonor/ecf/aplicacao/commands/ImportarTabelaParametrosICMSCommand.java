/*
 * Imports one state's ICMS parameter rows from a bundled SQL script in a background job. execute
 * schedules a Job that reads the script line by line and passes each INSERT INTO line to
 * executarQuery, which runs it in its own transaction on the entity manager and transaction the
 * handler holds as fields. A failed statement other than a duplicate key sets the job's erroSql
 * flag, so the job ends with CANCEL_STATUS after reading the whole script. When the job finishes
 * with OK_STATUS, a listener shows a success notification on the UI thread.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.VelvonorEntityManager;
import br.com.velvonor.ecf.telas.jobs.AberturaSistemaSchedulingRule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.persistence.EntityTransaction;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.eclipse.swt.widgets.Display;

@SuppressWarnings("restriction")
public class ImportarTabelaParametrosICMSCommand extends AbstractHandler {

	/**
	 * State code placed in the script name, so "SP" selects resources/ParametroICMS_SP.sql.
	 */
	private String estado = "";
	
	private Logger log = Logger.getLogger(ImportarTabelaParametrosICMSCommand.class);
	
	/**
	 * Taken once per handler instance; every statement the job runs uses this entity manager and
	 * its transaction.
	 */
	final EntityManagerImpl entityManager = (EntityManagerImpl) VelvonorEntityManager.getEntityManager();
	final EntityTransaction transaction = entityManager.getTransaction();

	public ImportarTabelaParametrosICMSCommand(String estado) {
		this.estado = estado;
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		Job jobImportarWebservice = new Job("Importando parâmetros de ICMS...") {

			private boolean erroSql;

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					log.info("Buscando a tabela de parâmetros de ICMS referente ao estado da empresa");
					monitor.setTaskName("Buscando os novos parâmetros de ICMS no sistema...");

					// Cancellation is checked before the file lookup and again before each line.
					if (monitor.isCanceled()) return Status.CANCEL_STATUS;

					URL confURL = Bootstrap.getDefault().getBundle().getEntry("resources/ParametroICMS_" + estado + ".sql");
					File initialFile = new File(FileLocator.toFileURL(confURL).getFile()); 
					
					if (!initialFile.exists()) {
						log.warn("Não foi encontrado o arquivo dos parâmetros de ICMS referentes ao estado: " + estado);
						return Status.CANCEL_STATUS;
					}
					
					InputStream sqlFileInputStream = new FileInputStream(initialFile);
					
					try (BufferedReader reader = new BufferedReader(new InputStreamReader(sqlFileInputStream))) {
			    		StringBuilder sbQuery = new StringBuilder();
			    		String line = "";
			    		while ((line = reader.readLine()) != null) {

							if (monitor.isCanceled()) return Status.CANCEL_STATUS;
							
							log.info("\n\n[INFO: EXECUTANDO COMMANDO -->]\n\n");
							log.info(line);
							
							// Each INSERT INTO line is run as one complete statement; any other
							// line is logged and skipped.
							if(line.startsWith("INSERT INTO")) {
								sbQuery.append(line +"\n");
			    				executarQuery(line);
							}
						}
						// Reached after the whole script is read, so rows that succeeded stay
						// committed even when the job ends as cancelled.
						if (erroSql) return Status.CANCEL_STATUS;
						monitor.setTaskName("Parâmetros importado com sucesso");
					} catch (IOException | IllegalStateException e) {
						log.error("Ocorreu um erro ao buscar a tabela", e);
						return Status.CANCEL_STATUS;
					}
				} catch(Exception e) {
					log.error("Erro ao importar tabela dos novos parâmetros de ICMS para o novo estado." + e.getMessage(), e);
					return Status.CANCEL_STATUS;
				}		
				return Status.OK_STATUS;
			}

			// Begins and commits a transaction around each statement, so one failing row is rolled
			// back alone. Errors whose message contains "duplicate key" count as rows already
			// present and leave erroSql unset; any other failure sets it.
			public void executarQuery(String line) {
				try {
					transaction.begin();
					Query query = entityManager.createNativeQuery(line);
					query.executeUpdate();
					transaction.commit();
				} catch(Exception e) {
					log.error("Erro ao executar SQL" + e);
					if(e.getMessage().contains("duplicate key")) {
						log.error("\n\nERROR: Parâmetro já cadastrado.\n");
					} else {
						log.error("\n\nERROR: Erro ao executar a função para atualizar os parâmetros de ICMS do estado:" + estado);	
						erroSql = true;
					}
					entityManager.getTransaction().rollback();
				}
			}
		};
		
		// Jobs that share this rule run one after another instead of at the same time.
		jobImportarWebservice.setRule(AberturaSistemaSchedulingRule.getDefaultRule());
		jobImportarWebservice.setUser(true);
		jobImportarWebservice.schedule();
		jobImportarWebservice.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {
				// done runs outside the UI thread, so the notification is handed to the SWT
				// display thread.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// Only an OK result shows the success message; a cancelled result shows
						// nothing.
						if (event.getResult().equals(Status.OK_STATUS))
							NotifierHelper.notifySuccess("Atualização concluída", "Parâmetros de ICMS registrados com sucesso!");
					}
				});}});
				
		return null;
	}
	
}
