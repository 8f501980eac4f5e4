/*
 * Downloads two SQL tables from the configured server in a background job and then tells the user
 * how it went. executeCommand builds an Eclipse Job that first imports the NCM table and then the
 * NCM parameter table for the logged-in company's state, each through the inherited
 * importarTabelaWebservice. After each import it stores the getLinhasSucesso count in one of the
 * two fields. The job runs under the shared system-opening scheduling rule, and a listener posts
 * the final result to the SWT display thread as a success or error notification. The two static
 * methods build the relative paths that are appended to the server address.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.ecf.telas.jobs.AberturaSistemaSchedulingRule;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;

public class SincronizarTabelaParametrosNCMCommand extends AbstractImportarTabelaAwsCommand {

	private Logger log = Logger.getLogger(SincronizarTabelaParametrosNCMCommand.class);

	/**
	 * The job's worker thread writes these counters and the done listener later reads them on the
	 * UI thread. Each holds the getLinhasSucesso value taken right after its matching import.
	 */
	private int linhasSucessoNCM = 0;
	private int linhasSucessoParametros = 0;

	@Override
	public void executeCommand() {

		final Job jobImportarWebservice = new Job("Buscando os parâmetros de NCM") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					log.info("Buscando a tabela de parâmetros de NCM INIT no webservice da Exemplo Sistemas...");
					monitor.beginTask("Buscando os Parâmetros de NCM INIT", IProgressMonitor.UNKNOWN);

					monitor.subTask("Buscando os Parâmetros de NCM INIT no Webservice da Exemplo Sistemas");

					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					// Only an identity match with CANCEL_STATUS stops the job here; any other
					// status from the NCM import lets the parameter import run.
					IStatus importarTabelaWebserviceNcm = importarTabelaWebservice(monitor,
							VersaoHelper.getEnderecoServidor().concat(getNameFileNCMInit()),
							TipoTabelaImportadaEnum.NCM);

					if (importarTabelaWebserviceNcm == Status.CANCEL_STATUS) {
						return Status.CANCEL_STATUS;
					}

					// The count is read right after each import, before the next import starts.
					linhasSucessoNCM = getLinhasSucesso();

					IStatus importarTabelaWebserviceParametros = importarTabelaWebservice(monitor,
							VersaoHelper.getEnderecoServidor().concat(getNameFileParametrosNCM()),
							TipoTabelaImportadaEnum.PARAMETRO_NCM);

					linhasSucessoParametros = getLinhasSucesso();

					// The job's result is the parameter import's status, so the final notification
					// depends on that import alone.
					return importarTabelaWebserviceParametros;
				} catch (Exception e) {
					log.error("Erro ao buscar a tabela do servidor " + e);
					// Any exception ends the job as cancelled, and the listener reports that as a
					// failure.
					return Status.CANCEL_STATUS;
				}
			}
		};

		// The shared rule keeps this job from running at the same time as other jobs scheduled
		// under the same rule.
		jobImportarWebservice.setRule(AberturaSistemaSchedulingRule.getDefaultRule());
		jobImportarWebservice.setUser(true);
		jobImportarWebservice.schedule();
		jobImportarWebservice.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(final IJobChangeEvent event) {

				// The done callback comes from the job machinery rather than the UI thread, so the
				// notification is posted to the display thread with asyncExec.
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						// Only OK_STATUS counts as success; a cancel at either stage or an
						// exception shows the error notice.
						if (event.getResult().equals(Status.OK_STATUS)) {
							NotifierHelper.notifySuccess("Atualização concluída",
									"Parâmetros de NCM registrados e atualizados com sucesso!\n NCMS importados: "
											+ linhasSucessoNCM + "\n Parâmetros importados: " + linhasSucessoParametros);
						} else {
							NotifierHelper.notifyErro("Atualização falhou",
									"Falha no processo de sincronização de parâmetros de NCM, entre em contato com o setor de suporte!");
						}
					}
				});

			}
		});
	}

	/**
	 * For a company whose state sigla is "SP" this returns "ncm/ParametrosNCM-SP-init.sql".
	 */
	public static String getNameFileParametrosNCM() {
		StringBuilder endereco = new StringBuilder();

		endereco.append("ncm/ParametrosNCM-");
		endereco.append(EmpresaHelper.getEstadoEmpresaLogada().getSigla() + "-");
		endereco.append("init");
		endereco.append(".sql");
		return endereco.toString();
	}

	/**
	 * Returns "ncm/NCM-init.sql" whatever company is logged in.
	 */
	public static String getNameFileNCMInit() {
		StringBuilder endereco = new StringBuilder();

		endereco.append("ncm/NCM-");
		endereco.append("init");
		endereco.append(".sql");
		return endereco.toString();
	}
}
