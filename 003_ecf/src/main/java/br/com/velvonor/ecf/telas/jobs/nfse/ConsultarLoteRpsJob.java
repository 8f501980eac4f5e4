/*
 * Runs the query of an RPS batch as a background job. run gets a connection from
 * configureConnection, shows an indeterminate task on the monitor and checks for cancellation
 * once. It then hands the ConsultaLoteRpsModel given at construction to the invoker and keeps the
 * answer. Callers read that answer through getConsultarLoteRpsResposta after the job finishes.
 * Failures come back as an error status built by MessageHelper, not as thrown exceptions.
 */
package br.com.velvonor.ecf.telas.jobs.nfse;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.NullConfigTecnoSpeedException;
import br.com.velvonor.emissornfse.shared.ICertificadoDigital;
import br.com.velvonor.emissornfse.shared.buildFactory.InvokerInterface;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.RegimeEmpresaEnum;
import br.com.velvonor.emissornfse.shared.model.ConsultaLoteRpsModel;
import br.com.velvonor.emissornfse.shared.retorno.defaults.IConsultarLoteRpsResposta;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ConsultarLoteRpsJob extends AbstractNFSeJob {

	private static Logger logger = Logger.getLogger(ConsultarLoteRpsJob.class);
	/**
	 * Stays null until run reaches the invoker call and the call returns; a failed or cancelled
	 * run does not change it.
	 */
	private IConsultarLoteRpsResposta consultarLoteRpsResposta;
	private ConsultaLoteRpsModel consultaLoteRpsModel;

	public ConsultarLoteRpsJob(ConsultaLoteRpsModel consultaLoteRpsModel, String nameJob, AmbienteNFSeEnum ambienteNfse, ICertificadoDigital certificado,RegimeEmpresaEnum regimeEspecialEmpresa) {
		super(nameJob, ambienteNfse, certificado, regimeEspecialEmpresa);
		this.consultaLoteRpsModel = consultaLoteRpsModel;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Consultando lote de RPS. Aguarde", IProgressMonitor.UNKNOWN);
		try {
			InvokerInterface invoker = configureConnection();
			monitor.subTask("Consultando lote de RPS (aguarde)\n"
					+ "Obs: Pode levar alguns segundos (depende da velocidade da internet)");
			// Cancellation is noticed only here, before the request; once the invoker call starts,
			// the job runs it to the end.
			if (monitor.isCanceled()) {
				return cancelaJob();
			}
			consultarLoteRpsResposta = invoker.getConsultarLoteRpsEnvio(consultaLoteRpsModel);
			return Status.OK_STATUS;
		} catch (NullConfigTecnoSpeedException e) {
			logger.error(e.getMessage());
			return MessageHelper.createExceptionStatus("Não foram encontrados os parâmetros de comunicação com a TecnoSpeed", e);
		} catch (Exception e) {
			logger.error(e);
			return MessageHelper.createExceptionStatus("Erro ao realizar a consulta de Lote de RPS.", e);
		}
	}

	public IConsultarLoteRpsResposta getConsultarLoteRpsResposta() {
		return consultarLoteRpsResposta;
	}

	@Override
	protected IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}
}
