/*
 * Runs as an Eclipse job that cancels one NFS-e. run gets an invoker from the inherited
 * configureConnection, shows a progress note and checks for cancellation once. It then sends the
 * cancellation model through getCancelarNFSeEnvio and stores the response. Callers read
 * getEmissorNfseResposta after an OK status; any failure becomes an error status instead.
 */
package br.com.velvonor.ecf.telas.jobs.nfse;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.NullConfigTecnoSpeedException;
import br.com.velvonor.emissornfse.shared.ICertificadoDigital;
import br.com.velvonor.emissornfse.shared.buildFactory.InvokerInterface;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.RegimeEmpresaEnum;
import br.com.velvonor.emissornfse.shared.model.CancelarNfseEnvioModel;
import br.com.velvonor.emissornfse.shared.retorno.defaults.ICancelarNfseResposta;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CancelarNFSeJob extends AbstractNFSeJob {

    private static Logger logger = Logger.getLogger(CancelarNFSeJob.class);
    private ICancelarNfseResposta emissorNFseResposta;
    private CancelarNfseEnvioModel cancelarNFSeModel;

    public CancelarNFSeJob(CancelarNfseEnvioModel cancelarNFSeModel, String nameJob, AmbienteNFSeEnum ambienteNfse,
		    ICertificadoDigital certificado, RegimeEmpresaEnum regimeEspecialEmpresa) {
	super(nameJob, ambienteNfse, certificado, regimeEspecialEmpresa);
	this.cancelarNFSeModel = cancelarNFSeModel;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
	monitor.beginTask("Cancelando NFS-e. Aguarde", IProgressMonitor.UNKNOWN);

	try {
	    InvokerInterface configureConnection = this.configureConnection();

	    // The sub-task text is shown before the cancel check; the monitor is not consulted again
	    // once the request is sent.
	    monitor.subTask(
			    "Cancelando a NFS-e (aguarde)\nObs: Pode levar alguns segundos (depende da velocidade da internet)");
	    if (monitor.isCanceled()) {
		return cancelaJob();
	    }

	    this.emissorNFseResposta = configureConnection.getCancelarNFSeEnvio(this.cancelarNFSeModel);

	} catch (NullConfigTecnoSpeedException e) {
	    logger.error(e.getMessage());
	    return MessageHelper
			    .createExceptionStatus("Não foram encontrados os parâmetros de comunicação com a TecnoSpeed", e);
	} catch (Exception e) {
	    // Log4j's error(Object) logs only the exception's string form, without its stack trace.
	    logger.error(e);
	    // The exception itself, not its cause, goes into the status.
	    return MessageHelper.createExceptionStatus("Erro ao realizar o cancelamento da NFS-e", e);
	}

	return Status.OK_STATUS;
    }

    /**
     * Null until run sends the cancellation and the provider returns normally.
     */
    public ICancelarNfseResposta getEmissorNfseResposta() {
	return this.emissorNFseResposta;
    }

    @Override
    protected IStatus cancelaJob() {
	// Here CANCEL_STATUS means the job was cancelled by the user, not that the NFS-e was
	// cancelled.
	return Status.CANCEL_STATUS;
    }
}
