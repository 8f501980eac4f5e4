/*
 * Sends an RPS batch to be converted into NFS-e, as a background job. run labels the monitor with
 * the batch number, gets an invoker from configureConnection and checks for cancellation once. It
 * then passes the ILote to enviarLoteRpsEnvio and keeps the answer for getEnviarLoteRpsResposta.
 * The two constructors differ only in whether codidoCnae is forwarded to the superclass. Each
 * exception is logged and returned as an error status.
 */
package br.com.velvonor.ecf.telas.jobs.nfse;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.NullConfigTecnoSpeedException;
import br.com.velvonor.emissornfse.shared.ICertificadoDigital;
import br.com.velvonor.emissornfse.shared.ILote;
import br.com.velvonor.emissornfse.shared.buildFactory.InvokerInterface;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.RegimeEmpresaEnum;
import br.com.velvonor.emissornfse.shared.retorno.defaults.IEnviarLoteRpsResposta;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RecepcionarLoteRpsJob extends AbstractNFSeJob {

	private static Logger logger = Logger.getLogger(RecepcionarLoteRpsJob.class);
	private IEnviarLoteRpsResposta enviarLoteRpsResposta;
	private ILote loteRps;
	
	public RecepcionarLoteRpsJob(ILote loteRps,String nameJob,AmbienteNFSeEnum ambienteNfse,ICertificadoDigital certificado,RegimeEmpresaEnum regimeEspecialEmpresa) {
		super(nameJob,ambienteNfse,certificado,regimeEspecialEmpresa);
		this.loteRps = loteRps;
	}

	/**
	 * Same as the five-argument constructor but also forwards codidoCnae to the superclass
	 * constructor; this class never reads it itself.
	 */
	public RecepcionarLoteRpsJob(ILote loteRps,String nameJob,AmbienteNFSeEnum ambienteNfse,ICertificadoDigital certificado,RegimeEmpresaEnum regimeEspecialEmpresa,String codidoCnae) {
		super(nameJob,ambienteNfse,certificado,regimeEspecialEmpresa,codidoCnae);
		this.loteRps = loteRps;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Convertendo RPS em NFS-e", IProgressMonitor.UNKNOWN);
		try {
			// The labels are set before configureConnection, so the batch number shows while the
			// connection is being prepared. A null loteRps fails here and ends with the "Erro ao
			// transmitir o RPS." status.
			monitor.setTaskName("Convertendo RPS RPS: " + loteRps.getNumeroLote() + " em NFS-e");
			monitor.subTask("Convertendo RPS em NFS-e (aguarde)\n"+ "Obs: Pode levar alguns segundos (depende da velocidade da internet)");
			InvokerInterface invoker = configureConnection();
			if (monitor.isCanceled()) {
				return cancelaJob();
			}
			enviarLoteRpsResposta = invoker.enviarLoteRpsEnvio(loteRps);
			return Status.OK_STATUS;
		} catch (NullConfigTecnoSpeedException e) {
			logger.error(e.getMessage());
			return MessageHelper.createExceptionStatus("Não foram encontrados os parâmetros de comunicação com a TecnoSpeed", e);
		} catch (Exception e) {
			logger.error(e);
			return MessageHelper.createExceptionStatus("Erro ao transmitir o RPS.", e);
		}
	}

	public IEnviarLoteRpsResposta getEnviarLoteRpsResposta() {
		return enviarLoteRpsResposta;
	}

	@Override
	protected IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}
}
