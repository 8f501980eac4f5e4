/*
 * Fetches the address at which an issued NFS-e can be viewed, as a background job. run connects
 * via configureConnection, shows the NFS-e number and checks for cancellation. It then asks
 * getConsultarUrlVisualizacaoNfse for the URL and keeps it for getUrl. An OK status means getUrl
 * returns a non-null value, and any failure is logged and returned as an error status.
 */
package br.com.velvonor.ecf.telas.jobs.nfse;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigital;
import br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.NullConfigTecnoSpeedException;
import br.com.velvonor.emissornfse.shared.IRps;
import br.com.velvonor.emissornfse.shared.buildFactory.InvokerInterface;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.RegimeEmpresaEnum;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class VisualizarNFSeJob extends AbstractNFSeJob{

	private static Logger logger = Logger.getLogger(VisualizarNFSeJob.class);
	private String url;
	private IRps rps;
	
	/**
	 * The parameter order differs from the other job constructors: the job name comes first and
	 * the RPS third. It also takes the concrete CertificadoDigital instead of ICertificadoDigital.
	 */
	public VisualizarNFSeJob(String nameJob,AmbienteNFSeEnum ambienteNfse,IRps rps,CertificadoDigital certificadoDigital,RegimeEmpresaEnum regimeEmpresaEnum) {
		super(nameJob,ambienteNfse,certificadoDigital,regimeEmpresaEnum);
		this.rps = rps;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Gerando visualização da NFS-e (Aguarde!)", IProgressMonitor.UNKNOWN);
		try {
			InvokerInterface invoker = configureConnection();
			monitor.subTask("Gerando visualização da NFS-e: " + rps.getNumeroNfse()
					+ " (aguarde)\n"
					+ "Obs: Pode levar alguns segundos (depende da velocidade da internet)");
			if (monitor.isCanceled()) {
				return cancelaJob();
			}
			url = invoker.getConsultarUrlVisualizacaoNfse(rps);
			// An answer without an address is an error to show, not an address to open.
			if (url == null) {
				return MessageHelper.createErrorStatus("Erro ao realizar visualização da NFS-e.");
			}
			return Status.OK_STATUS;
		} catch (NullConfigTecnoSpeedException e) {
			logger.error(e.getMessage());
			return MessageHelper.createExceptionStatus("Não foram encontrados os parâmetros de comunicação com a TecnoSpeed", e);
		} catch (Exception e) {
			logger.error(e);
			return MessageHelper.createExceptionStatus("Erro ao realizar visualização da NFS-e.", e);
		}
	}

	/**
	 * Meaningful only after run returned OK; in every other case it may be null.
	 */
	public String getUrl() {
		return url;
	}

	@Override
	protected IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}
}
