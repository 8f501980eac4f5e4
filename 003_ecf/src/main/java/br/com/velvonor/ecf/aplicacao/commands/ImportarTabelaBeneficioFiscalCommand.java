/*
 * Downloads the fiscal-benefit table for the logged-in company's state in a background job and
 * notifies the user on success. The file address combines the server address, the state's sigla
 * and the next version after getUltimaVersaoParametro, or "init" when that is null.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroBeneficioFiscalService;
import br.com.velvonor.ecf.telas.jobs.AberturaSistemaSchedulingRule;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;

public class ImportarTabelaBeneficioFiscalCommand extends AbstractImportarTabelaAwsCommand {

	private static Logger log = Logger.getLogger(ImportarTabelaBeneficioFiscalCommand.class);

	@Override
	public void executeCommand() {

		Job jobImportarWebservice = new Job("Buscando os benefícios fiscais") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				try {
					log.info("Buscando a tabela de benefícios fiscais no webservice da VelvoNor...");
					monitor.beginTask("Buscando os Benefícios Fiscais", IProgressMonitor.UNKNOWN);
					monitor.subTask("Buscando os Benefícios Fiscais no Webservice da VelvoNor");

					// Checked right after beginTask, so a cancel made before the download returns
					// CANCEL_STATUS without calling the webservice.
					if(monitor.isCanceled()){
						return Status.CANCEL_STATUS;
					}

					return importarTabelaWebservice(monitor, getEnderecoBeneficioFiscal(), TipoTabelaImportadaEnum.BENEFICIO_FISCAL);

				}catch(Exception e){
					log.error("Erro ao buscar a tabela do servidor " + e);
					return Status.CANCEL_STATUS;
				}			
			}

		};

		jobImportarWebservice.setRule(AberturaSistemaSchedulingRule.getDefaultRule());
		jobImportarWebservice.setUser(true);
		jobImportarWebservice.schedule();

		jobImportarWebservice.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {

				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// Only an exact OK_STATUS shows the success message, and any other result
						// is silent here. asyncExec queues it on the display thread without
						// blocking the job's thread.
						if(event.getResult().equals(Status.OK_STATUS)){
							NotifierHelper.notifySuccess("Atualização concluída", "Benefícios Fiscais registrados e atualizados com sucesso!");
						}
					}
				});				
			}
		});
	}

	/**
	 * Example: with server address S, state sigla SP and last stored version 5, the result is S
	 * followed by "beneficio-fiscal/BeneficioFiscal-SP-6.sql".
	 */
	public static String getEnderecoBeneficioFiscal() {

		StringBuilder endereco = new StringBuilder();
		endereco.append(VersaoHelper.getEnderecoServidor());
		endereco.append("beneficio-fiscal/BeneficioFiscal-");
		endereco.append(EmpresaHelper.getEstadoEmpresaLogada().getSigla() + "-");
		endereco.append(getVersaoTabelaServidor());
		endereco.append(".sql");

		return endereco.toString();
	}

	/**
	 * Returns the last parameter version plus one as text (5 gives "6", 2.5 gives "3.5"), or
	 * "init" when the service returns null.
	 */
	public static String getVersaoTabelaServidor() {
		ParametroBeneficioFiscalService service = new ParametroBeneficioFiscalService();
		BigDecimal versaoParametro = service.getUltimaVersaoParametro();
		
		if (versaoParametro != null) {
			versaoParametro = versaoParametro.add(BigDecimal.ONE);
			return versaoParametro.toString();
		} else {
			return "init";
		}
	}
}
