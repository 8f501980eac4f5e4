/*
 * Queries SEFAZ for the MDF-e manifests that are still not closed for one CNPJ, as an Eclipse
 * background job. run fills a fresh MDFeConfig with environment, emission type, the logged-in
 * company's state id and data version 3.00. It then builds the request XML from the CNPJ with
 * JAXB, envelopes and sends it, and stores the parsed TRetConsMDFeNaoEnc for getRetorno. Errors
 * are logged and returned as error statuses through MessageHelper.
 */
package br.com.velvonor.ecf.telas.jobs.mdfe;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.mdfe.ConstrutorMdfe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.AmbienteManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.TipoEmissaoManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.ObjectFactory;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TConsMDFeNaoEnc;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TRetConsMDFeNaoEnc;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.MDFeService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.MDFeWebServiceManager;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.MDFeWebServiceManager.MDFeConfig;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.MDFeWebServiceManager.MDFeWebService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.retConsultaNaoEncMDFe.MDFeConsNaoEncResult;
import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.InvokeWebserviceException;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ConsultaNaoEncMDFeJob extends Job {

	private Logger log = Logger.getLogger(ConsultaNaoEncMDFeJob.class);

	/**
	 * Null until a run parses a reply.
	 */
	private TRetConsMDFeNaoEnc retEvento;

	private MDFeConfig configServicoMDFe;
	
	private AmbienteManifestoEnum ambiente;
	
	private TipoEmissaoManifestoEnum tipoEmissao;
	
	private String cnpj;
	
	/**
	 * Keeps the last request XML built by run.
	 */
	private String xmlEvento;

	public ConsultaNaoEncMDFeJob(String name, String cnpj, AmbienteManifestoEnum ambiente, TipoEmissaoManifestoEnum tipoEmissao) {
		super(name);
		this.cnpj = cnpj;
		this.ambiente = ambiente;
		this.tipoEmissao = tipoEmissao;
		// Each job owns its config, unlike ConsultaMDFeJob, which receives one from the caller.
		// run fills it in, so it is only complete after run has started.
		this.configServicoMDFe = new MDFeConfig();
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		
		monitor.beginTask("Consultando Manifestos não Encerrados...", IProgressMonitor.UNKNOWN);
		
		configServicoMDFe.setAmbiente(this.ambiente);
		configServicoMDFe.setTipoEmissao(this.tipoEmissao);
		// The UF is the id of the logged-in company's state, turned into a String. This needs a
		// logged-in company with a municipality and a state. Any exception here is thrown before
		// the try block, so it is not mapped to a status.
		configServicoMDFe.setUF(EmpresaHelper.getEmpresaLogada().getMunicipio().getEstado().getId().toString());
		configServicoMDFe.setVersaoDados("3.00");
		
		try {
			// The later cast of getRetorno's result relies on MDFeConsNaoEncResult.class being
			// passed to create here.
			@SuppressWarnings("unchecked")
			MDFeService<MDFeConsNaoEncResult> servico = MDFeWebServiceManager.getInstance().create(MDFeWebService.CONSULTA_NAO_ENCERRADOS, MDFeConsNaoEncResult.class, configServicoMDFe);
			
			// A JAXBException while building the request falls through to the generic Exception
			// handler below.
			xmlEvento = getXMLConsultaNaoEncerrados(cnpj, ambiente);
			
			// Envelopa o XML
			monitor.subTask("Envelopando o XML...");
			SOAPMessage xmlEnvelopado = servico.enveloparXml(xmlEvento);

			// This is the only cancellation check, so once the request is sent the job ends with
			// OK or an error status.
			if (monitor.isCanceled()) {
				return cancelaJob();
			}

			// Invoca o web service e disponibiliza o retorno para ser lido
			monitor.subTask("Enviando solicitação de cancelamento...");
			String xmlRetornado = servico.invoke(xmlEnvelopado);
			log.info(xmlRetornado);

			// Processa o retorno
			monitor.subTask("Processando retorno do cancelamento...");
			JAXBElement<MDFeConsNaoEncResult> retorno = (JAXBElement<MDFeConsNaoEncResult>) servico.getRetorno(xmlRetornado);

			retEvento = retorno.getValue().getRetConsMDFeNaoEnc();
			
			// OK is returned inside the try block, so a cancel requested during the send or
			// parsing is not reported.
			return Status.OK_STATUS;

		} catch (EnvelopXmlException e) {
			log.error("Erro ao envelopar o XML", e);
			return MessageHelper.createExceptionStatus(e.getMessage(), e.getCause() != null ? e.getCause() : e);
		} catch (InvokeWebserviceException e) {
			log.error("Erro ao invocar web service da SEFAZ", e);
			return MessageHelper.createExceptionStatus(e.getMessage(), e.getCause() != null ? e.getCause() : e);
		} catch (IOException e) {
			log.error("Erro ao buscar arquivo de configuração do certificado", e);
			return MessageHelper.createExceptionStatus("Erro ao buscar arquivo de configuração", e.getCause() != null ? e.getCause() : e);
		} catch (Exception e) {
			log.error("Erro ao cancelar a MDF-e.", e);

			// The certificate problem is recognised by the text of the cause. Since the condition
			// requires a non-null cause, the cast always receives that cause.
			if (e.getCause() != null && e.getCause().toString().contains("unable to find valid certification path")) {
				return MessageHelper.createExceptionStatus("Erro ao buscar o certificado!", (Throwable) (e.getCause() != null ? e.getCause() : e.getMessage()));
			}

			return MessageHelper.createExceptionStatus("Erro ao cancelar a MDF-e!", e.getCause() != null ? e.getCause() : e);
		}
	}

	private static IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}
	
	/**
	 * Builds the request object through ConstrutorMdfe, wraps it in its root element from
	 * ObjectFactory and marshals it to text. JAXB_FRAGMENT leaves out the XML declaration so the
	 * text can be embedded by enveloparXml. A new JAXBContext is created on every call.
	 */
	private static String getXMLConsultaNaoEncerrados(String cnpj, AmbienteManifestoEnum ambiente) throws JAXBException {
	
		ObjectFactory objFactory = new ObjectFactory();
		
		TConsMDFeNaoEnc consulta = ConstrutorMdfe.getTConsMDFeNaoEnc(cnpj,  ambiente);
		
		JAXBContext context = JAXBContext.newInstance(TConsMDFeNaoEnc.class);
		StringWriter writer = new StringWriter();
		
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
		marshaller.marshal(objFactory.createConsMDFeNaoEnc(consulta), writer);

		return writer.toString();
	}

	/**
	 * Returns null until a run has completed successfully.
	 */
	public TRetConsMDFeNaoEnc getRetorno() {
		return this.retEvento;
	}

}
