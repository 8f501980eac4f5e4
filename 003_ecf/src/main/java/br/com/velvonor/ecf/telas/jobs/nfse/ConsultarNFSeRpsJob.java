/*
 * Looks up the NFS-e issued for one RPS in a background job. run connects through
 * configureConnection and names the task after the RPS number in the ConsultaNfseRpsEnvioModel.
 * After checking for cancellation, it sends the model through getConsultarNfsePorRpsEnvio and
 * keeps the answer for getConsultarNfsePorRpsResposta. Problems with the connection settings, and
 * any other exception, are logged and returned as error statuses.
 */
package br.com.velvonor.ecf.telas.jobs.nfse;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.NullConfigTecnoSpeedException;
import br.com.velvonor.emissornfse.shared.ICertificadoDigital;
import br.com.velvonor.emissornfse.shared.buildFactory.InvokerInterface;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.RegimeEmpresaEnum;
import br.com.velvonor.emissornfse.shared.model.ConsultaNfseRpsEnvioModel;
import br.com.velvonor.emissornfse.shared.retorno.defaults.IConsultarNfsePorRpsResposta;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ConsultarNFSeRpsJob extends AbstractNFSeJob {

	private static Logger logger = Logger.getLogger(ConsultarNFSeRpsJob.class);
	private IConsultarNfsePorRpsResposta consultarNfsePorRpsResposta;
	/**
	 * Must carry an RPS, because run dereferences getRps() before the request. Without one, the
	 * job ends through the general catch with the consulta-by-RPS error message.
	 */
	private ConsultaNfseRpsEnvioModel consultarNfseRps;

	public ConsultarNFSeRpsJob(ConsultaNfseRpsEnvioModel consultarNfseRps, String nameJob, AmbienteNFSeEnum ambienteNfse, ICertificadoDigital certificado, RegimeEmpresaEnum regimeEspecialEmpresa) {
		super(nameJob, ambienteNfse, certificado, regimeEspecialEmpresa);
		this.consultarNfseRps = consultarNfseRps;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Consultando NFS-e por RPS. Aguarde", IProgressMonitor.UNKNOWN);
		try {
			InvokerInterface invoker = configureConnection();
			monitor.subTask("Consultando RPS (aguarde)\n" + "Obs: Pode levar alguns segundos (depende da velocidade da internet)");
			// The task name shows which RPS is being consulted, e.g. number 57 gives "Consultando
			// RPS Nº: 57". It replaces the name set by beginTask.
			monitor.setTaskName("Consultando RPS Nº: " + consultarNfseRps.getRps().getNumeroRps());
			// Checked only once, before the request is sent.
			if (monitor.isCanceled()) {
				return cancelaJob();
			}
			consultarNfsePorRpsResposta = invoker.getConsultarNfsePorRpsEnvio(consultarNfseRps);
			return Status.OK_STATUS;
		} catch (NullConfigTecnoSpeedException e) {
			logger.error(e.getMessage());
			return MessageHelper.createExceptionStatus("Não foram encontrados os parâmetros de comunicação com a TecnoSpeed", e);
		} catch (Exception e) {
			logger.error(e);
			return MessageHelper.createExceptionStatus("Erro ao realizar a consulta de NFS-e por RPS.", e);
		}
	}

	public IConsultarNfsePorRpsResposta getConsultarNfsePorRpsResposta() {
		return consultarNfsePorRpsResposta;
	}

	@Override
	protected IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}
}
