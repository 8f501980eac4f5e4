/*
 * Asks, in a background job, for the processing situation of an RPS batch described by a
 * ConsultaLoteRpsModel. run gets an invoker from configureConnection, shows a waiting sub-task and
 * returns the cancel status if the monitor was cancelled. It then calls
 * consultarSituacaoLoteRpsEnvio and stores the answer for getConsultaSitacaoLoteRpsResposta. No
 * exception leaves run: each is logged and mapped to an error status, with one message for missing
 * communication settings and one for everything else.
 */
package br.com.velvonor.ecf.telas.jobs.nfse;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.NullConfigTecnoSpeedException;
import br.com.velvonor.emissornfse.shared.ICertificadoDigital;
import br.com.velvonor.emissornfse.shared.buildFactory.InvokerInterface;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.RegimeEmpresaEnum;
import br.com.velvonor.emissornfse.shared.model.ConsultaLoteRpsModel;
import br.com.velvonor.emissornfse.shared.retorno.defaults.IConsultarSituacaoLoteRps;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ConsultarSituacaoLoteRpsJob extends AbstractNFSeJob {

	private static Logger logger = Logger.getLogger(ConsultarSituacaoLoteRpsJob.class);
	/**
	 * Written only on the success path, so on a first run that ends with an error or cancel status
	 * it is still null.
	 */
	private IConsultarSituacaoLoteRps consultaSitacaoLoteRpsResposta;
	private ConsultaLoteRpsModel consultaLoteRpsModel;

	public ConsultarSituacaoLoteRpsJob(ConsultaLoteRpsModel consultaLoteRpsModel, String nameJob, AmbienteNFSeEnum ambienteNfse, ICertificadoDigital certificado,RegimeEmpresaEnum regimeEspecialEmpresa) {
		super(nameJob, ambienteNfse, certificado, regimeEspecialEmpresa);
		this.consultaLoteRpsModel = consultaLoteRpsModel;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Consultando situação do lote de RPS. Aguarde", IProgressMonitor.UNKNOWN);
		try {
			InvokerInterface invoker = configureConnection();
			monitor.subTask("Consultando situação do lote de RPS (aguarde)\n"
					+ "Obs: Pode levar alguns segundos (depende da velocidade da internet)");
			if (monitor.isCanceled()) {
				return cancelaJob();
			}
			// This is a blocking network call and the monitor is not polled during it, so a cancel
			// made now has no effect until it returns.
			consultaSitacaoLoteRpsResposta = invoker.consultarSituacaoLoteRpsEnvio(consultaLoteRpsModel);
			return Status.OK_STATUS;
		} catch (NullConfigTecnoSpeedException e) {
			logger.error(e.getMessage());
			return MessageHelper.createExceptionStatus("Não foram encontrados os parâmetros de comunicação com a TecnoSpeed", e);
		} catch (Exception e) {
			logger.error(e);
			return MessageHelper.createExceptionStatus("Erro ao realizar a consulta de Situação do Lote de RPS.", e);
		}
	}

	public IConsultarSituacaoLoteRps getConsultaSitacaoLoteRpsResposta() {
		return consultaSitacaoLoteRpsResposta;
	}

	@Override
	protected IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}
}
