/*
 * Signs a number-voiding request (TInutCTe) with the logged-in company's certificate, sends it to
 * the voiding web service as an Eclipse Job, and keeps the parsed reply. run goes through creating
 * the service, signing, wrapping the XML in a SOAP envelope, a cancellation check, the send and
 * the parse. Callers read the outcome through getRetorno and the signed XML through getConteudoXml
 * once the job has run. Errors become exception statuses, and a certificate-path failure gets its
 * own message.
 */
package br.com.velvonor.ecf.telas.jobs.cte;

import static br.com.velvonor.ecf.aplicacao.helpers.MessageHelper.createExceptionStatus;
import static br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager.CTeWebService.INUTILIZACAO;

import br.com.velvonor.ecf.aplicacao.cte.AssinadorCte;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.TInutCTe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigital;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager.CTeConfig;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.retInutilizacao.CteInutilizacaoCTResult;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.TRetInutCTe;
import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.InvokeWebserviceException;

import java.io.IOException;

import javax.xml.bind.JAXBElement;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class InutilizarCteJob extends Job {

	private Logger log = Logger.getLogger(InutilizarCteJob.class);

	private AssinadorCte assinador;
	/**
	 * Null until the voiding reply is parsed.
	 */
	private TRetInutCTe retornoInut;
	/**
	 * Replaced by its signed version in run, so getConteudoXml returns signed XML only after
	 * signing.
	 */
	private TInutCTe inutCTe;
	private CTeConfig configServicoCte;

	public InutilizarCteJob(String name, AssinadorCte assinador, CTeConfig configServicoCte, TInutCTe inutCTe) {
		super(name);
		this.assinador = assinador;
		this.inutCTe = inutCTe;
		this.configServicoCte = configServicoCte;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Inutilizando numeração...", IProgressMonitor.UNKNOWN);

		try {
			CTeService<CteInutilizacaoCTResult> servicoInutilizacao = CTeWebServiceManager.getInstance().create(INUTILIZACAO, CteInutilizacaoCTResult.class, configServicoCte);
			
			monitor.subTask("Assinando dados...");
			CertificadoDigital certificado = EmpresaHelper.getCertificadoEmpresaLogada();
			inutCTe = assinador.assinarInutCTe(inutCTe, certificado, certificado.getSenha());
			
			String xmlAssinado = inutCTe.getConteudoXml();
			
			monitor.subTask("Envelopando o XML...");
			SOAPMessage xmlEnvelopado = servicoInutilizacao.enveloparXml(xmlAssinado);

			// Cancellation is checked only before the request is sent.
			if (monitor.isCanceled())
				return cancelaJob();

			monitor.subTask("Enviando solicitação de inutilização...");
			String xmlRetornado = servicoInutilizacao.invoke(xmlEnvelopado);
			log.info(xmlRetornado);
			
			monitor.subTask("Processando retorno da inutilização...");
			JAXBElement<CteInutilizacaoCTResult> ret = servicoInutilizacao.getRetorno(xmlRetornado);
			// Stored whatever status the service returned.
			retornoInut = ret.getValue().getRetInutCTe();
			
		} catch (EnvelopXmlException e) {
			log.error("Erro ao envelopar o XML", e);
			return createExceptionStatus(e.getMessage(), e.getCause() != null ? e.getCause() : e);
		} catch (InvokeWebserviceException e) {
			log.error("Erro ao invocar web service da SEFAZ", e);
			return createExceptionStatus(e.getMessage(), e.getCause() != null ? e.getCause() : e);
		} catch (IOException e) {
			log.error("Erro ao buscar arquivo de configuração do certificado", e);
			return createExceptionStatus("Erro ao buscar arquivo de configuração", e.getCause() != null ? e.getCause() : e);
		} catch (Exception e) {
			log.error("Erro ao inutilizar numeração", e);

			// Matches the cause's text against the Java trust-path failure message to report a
			// certificate problem. Any other failure gets the generic voiding message.
			if (e.getCause() != null
					&& e.getCause().toString().contains("unable to find valid certification path"))
				return createExceptionStatus("Erro ao buscar o certificado!",
						e.getCause() != null ? e.getCause() : e);
			else
				return createExceptionStatus("Erro ao chamar o serviço de inutilização de numeração!",
						e.getCause() != null ? e.getCause() : e);
		}

		return Status.OK_STATUS;
	}

	/**
	 * Calls Job.cancel() before returning CANCEL_STATUS, unlike the emission job.
	 */
	private IStatus cancelaJob() {
		cancel();
		return Status.CANCEL_STATUS;
	}

	/**
	 * Null if run never parsed a reply.
	 */
	public TRetInutCTe getRetorno() {
		return retornoInut;
	}

	/**
	 * Throws if the job was built with a null inutCTe.
	 */
	public String getConteudoXml() {
		return inutCTe.getConteudoXml();
	}

}
