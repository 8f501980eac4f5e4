/*
 * Discards a rejected RPS through the invoker as a background job. run connects via
 * configureConnection, shows the RPS number in the sub-task and honours a cancellation made before
 * the request. It then calls descartarRpsTecnoSpeed and keeps the TecnoSpeedResposta for
 * getTecnoSpeedResposta. Errors are logged and returned as statuses instead of being thrown.
 */
package br.com.velvonor.ecf.telas.jobs.nfse;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.NullConfigTecnoSpeedException;
import br.com.velvonor.emissornfse.shared.ICertificadoDigital;
import br.com.velvonor.emissornfse.shared.IRps;
import br.com.velvonor.emissornfse.shared.buildFactory.InvokerInterface;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.RegimeEmpresaEnum;
import br.com.velvonor.emissornfse.shared.retorno.TecnoSpeedResposta;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DescartarRpsJob extends AbstractNFSeJob {

	private static Logger logger = Logger.getLogger(DescartarRpsJob.class);
	private TecnoSpeedResposta tecnoSpeedResposta;
	/**
	 * Must be non-null, because its number is read for the monitor text before the request. A null
	 * here ends in the general "Erro ao descartar o RPS." status.
	 */
	private IRps rps;

	public DescartarRpsJob(IRps rps, String nameJob, AmbienteNFSeEnum ambienteNfse, ICertificadoDigital certificado, RegimeEmpresaEnum regimeEspecialEmpresa) {
		super(nameJob, ambienteNfse, certificado, regimeEspecialEmpresa);
		this.rps = rps;
	}


	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Descartando RPS rejeitado", IProgressMonitor.UNKNOWN);
		try {
			InvokerInterface invoker = configureConnection();
			monitor.subTask("Descartando o RPS: " + rps.getNumeroRps()
					+ " rejeitado (aguarde)\n"
					+ "Obs: Pode levar alguns segundos (depende da velocidade da internet)");
			if (monitor.isCanceled()) {
				return cancelaJob();
			}
			// The answer is stored as returned and run reports OK whatever it contains, so callers
			// inspect getTecnoSpeedResposta for the outcome.
			tecnoSpeedResposta = invoker.descartarRpsTecnoSpeed(rps);
			return Status.OK_STATUS;
		} catch (NullConfigTecnoSpeedException e) {
			logger.error(e.getMessage());
			return MessageHelper.createExceptionStatus("Não foram encontrados os parâmetros de comunicação com a TecnoSpeed", e);
		} catch (Exception e) {
			logger.error(e);
			return MessageHelper.createExceptionStatus("Erro ao descartar o RPS.", e);
		}
	}

	public TecnoSpeedResposta getTecnoSpeedResposta() {
		return tecnoSpeedResposta;
	}

	@Override
	protected IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}

}
