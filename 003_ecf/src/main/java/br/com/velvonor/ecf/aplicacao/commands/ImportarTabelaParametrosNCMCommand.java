/*
 * Fetches NCM tables from the server in a background job and reports success to the user
 * afterwards. With no state set, the job first imports the NCM table and then the NCM parameter
 * table; with a state, it imports only the parameter table. File names come from static methods
 * that read the shared static state and the result of getVersaoInicial. The job's finally block
 * resets that state to null, and a success notice is shown on the UI thread only when the job
 * result equals OK_STATUS.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.ecf.aplicacao.services.NCMService;
import br.com.velvonor.ecf.aplicacao.services.ParametroNCMService;
import br.com.velvonor.ecf.telas.jobs.AberturaSistemaSchedulingRule;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;

public class ImportarTabelaParametrosNCMCommand extends AbstractImportarTabelaAwsCommand {
	
	private Logger log = Logger.getLogger(ImportarTabelaParametrosNCMCommand.class);
	/**
	 * The state is static and read by the static file-name and version methods; the import job
	 * clears it when it ends, so a later import without a state does not reuse it.
	 */
	private static String estado;
	
	public ImportarTabelaParametrosNCMCommand(String estado){
		ImportarTabelaParametrosNCMCommand.estado = estado;
	}
	
	public ImportarTabelaParametrosNCMCommand() {
		super();
	}

	@Override
	public void executeCommand() {
		 Job jobImportarWebservice = new Job("Buscando os parâmetros de NCM") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					log.info("Buscando a tabela de parâmetros de NCM no webservice da VelvoNor...");
					
					//No caso deste job não esta se calculando as porcentagens, somente visualmente.
					monitor.beginTask("Buscando os Parâmetros de NCM", IProgressMonitor.UNKNOWN);
					monitor.subTask("Buscando os Parâmetros de NCM no Webservice da VelvoNor");
					if(monitor.isCanceled())
						return Status.CANCEL_STATUS;

					// The NCM table is fetched first only when no state was given; if that step is
					// cancelled, the parameter table is never requested.
					if (ImportarTabelaParametrosNCMCommand.estado == null) {
						if (importarTabelaWebservice(monitor, VersaoHelper.getEnderecoServidor().concat(getNameFileNCM()), TipoTabelaImportadaEnum.NCM) == Status.CANCEL_STATUS) {
							return Status.CANCEL_STATUS;
						}
					}

					// The job's result is the status of the parameter-table import, and that
					// result decides whether the success notice appears.
					return importarTabelaWebservice(monitor, VersaoHelper.getEnderecoServidor().concat(getNameFileParametrosNCM()), TipoTabelaImportadaEnum.PARAMETRO_NCM);
				} catch (Exception e) {
					// Any exception is logged and turned into CANCEL_STATUS, so a failed import
					// never shows the success notice.
					log.error("Erro ao buscar a tabela do servidor " + e);
					return Status.CANCEL_STATUS;
				}
				finally {
					ImportarTabelaParametrosNCMCommand.estado = null;
				}
			}
		};
		
		// Jobs whose scheduling rules conflict with this one will not run at the same time as it.
		jobImportarWebservice.setRule(AberturaSistemaSchedulingRule.getDefaultRule());
		jobImportarWebservice.setUser(true);
		jobImportarWebservice.schedule();
		
		// done may run outside the UI thread, so the notice is posted to the display with
		// asyncExec.
		jobImportarWebservice.addJobChangeListener(new JobChangeAdapter() {
			
			@Override
			public void done(final IJobChangeEvent event) {
				
				Display.getDefault().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						// Any result other than OK_STATUS, such as a cancel or an error turned
						// into a cancel, shows nothing.
						if(event.getResult().equals(Status.OK_STATUS)){
							NotifierHelper.notifySuccess("Atualização concluída", "Parâmetros de NCM registrados e atualizados com sucesso!");
						}
					}
				});
			}
		});
	}

	/**
	 * 
	 * @description método que seta a url do arquivo dado uma certa versão
	 * @return o nome do arquivo
	 */
	public static String getNameFileParametrosNCM() {
		StringBuilder endereco = new StringBuilder();
		endereco.append("ncm/ParametrosNCM-");
		// With state "SP", getVersaoInicial returns "init", so the name becomes
		// "ncm/ParametrosNCM-SP-init.sql"; with no state, the logged company's state code is used.
		endereco.append(estado == null? EmpresaHelper.getEstadoEmpresaLogada().getSigla()+"-": estado+"-" );
		// getVersaoInicial is evaluated twice here, and each call builds two services and queries
		// both latest versions.
		endereco.append(getVersaoInicial() != null ? getVersaoInicial() : VersaoHelper.getVersaoAnoMesTabelaServidor());
		endereco.append(".sql");
		return endereco.toString();
	}
	
	public static String getNameFileNCM() {
		StringBuilder endereco = new StringBuilder();
		endereco.append("ncm/NCM-");
		// For version "init" the state code is left out, giving "ncm/NCM-init.sql"; otherwise the
		// name is "ncm/NCM-<state>-<server year-month>.sql".
		if(getVersaoInicial() == null || !getVersaoInicial().equals("init")){
			endereco.append(EmpresaHelper.getEstadoEmpresaLogada().getSigla()+"-");
		}
		endereco.append(getVersaoInicial() != null ? getVersaoInicial() : VersaoHelper.getVersaoAnoMesTabelaServidor());
		
		endereco.append(".sql");
		return endereco.toString();
	}
	
	public static String getVersaoInicial(){
		NCMService ncmService = new NCMService();
		ParametroNCMService parametroNCMService = new ParametroNCMService();
		String ultimaVersao = ncmService.getUltimaVersaoParametro();
		String ultimaVersaoParametro = parametroNCMService.getUltimaVersaoParametro();
		
		// Returns null only when both latest versions exist, the parameter version is not "16.10"
		// and no state is set; in every other case it returns "init", which becomes the file
		// suffix.
		if((ultimaVersao != null && ultimaVersaoParametro != null) && !ultimaVersaoParametro.equals("16.10") && estado == null){
			return null;
		}
		else return "init";
	}
}
