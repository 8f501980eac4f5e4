/*
 * Queries NFS-e in a background job, using the ConsultaNfseModel passed to the constructor. run
 * gets an invoker from configureConnection and returns a cancel status if the user has already
 * cancelled. Otherwise it updates the monitor text, sends the query and stores the answer for
 * getConsultaNfseResposta. Each failure is logged and turned into an error status instead of being
 * thrown.
 */
package br.com.velvonor.ecf.telas.jobs.nfse;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.NullConfigTecnoSpeedException;
import br.com.velvonor.emissornfse.shared.ICertificadoDigital;
import br.com.velvonor.emissornfse.shared.buildFactory.InvokerInterface;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.RegimeEmpresaEnum;
import br.com.velvonor.emissornfse.shared.model.ConsultaNfseModel;
import br.com.velvonor.emissornfse.shared.retorno.defaults.IConsultaNfseResposta;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ConsultarNFSeJob extends AbstractNFSeJob {

	private static Logger logger = Logger.getLogger(ConsultarNFSeJob.class);
	/**
	 * Holds the answer and stays null if run never got past the invoker call, so callers should
	 * check the returned status first.
	 */
	private IConsultaNfseResposta consultaNfseResposta;
	private ConsultaNfseModel consultarNfseRps;

	public ConsultarNFSeJob(ConsultaNfseModel consultarNfse, String nameJob, AmbienteNFSeEnum ambienteNfse, ICertificadoDigital certificado,RegimeEmpresaEnum regimeEspecialEmpresa) {
		super(nameJob, ambienteNfse, certificado, regimeEspecialEmpresa);
		this.consultarNfseRps = consultarNfse;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Consultando NFS-e. Aguarde", IProgressMonitor.UNKNOWN);
		try {
			InvokerInterface invoker = configureConnection();
			// The cancel check comes before the sub-task text, so a job cancelled while connecting
			// ends without ever showing the waiting message.
			if (monitor.isCanceled()) {
				return cancelaJob();
			}
			monitor.subTask("Consultando NFS-e (aguarde)\n"
					+ "Obs: Pode levar alguns segundos (depende da velocidade da internet)");
			consultaNfseResposta = invoker.getConsultarNfse(consultarNfseRps);
			return Status.OK_STATUS;
		} catch (NullConfigTecnoSpeedException e) {
			logger.error(e.getMessage());
			return MessageHelper.createExceptionStatus("Não foram encontrados os parâmetros de comunicação com a TecnoSpeed", e);
		} catch (Exception e) {
			// With log4j 1.x, passing the exception as the message object records only its
			// toString, without the stack trace.
			logger.error(e);
			return MessageHelper.createExceptionStatus("Erro ao realizar a consulta de NFS-e.", e);
		}
	}

	public IConsultaNfseResposta getConsultaNfseResposta() {
		return consultaNfseResposta;
	}

	@Override
	protected IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}
}
