/*
 * Signs an MDF-e manifest with the logged-in company's certificate, sends it to the reception web
 * service and turns the reply into protocol data, all inside an Eclipse background Job. run drives
 * the sequence: sign, wrap in SOAP, invoke, parse the lot reply into retornoRecepcao, then
 * processarRetorno scrapes the raw reply text into a TProtMDFe held in retornoConsRecibo.
 * consultaStatusMdfe is a separate polling path against the query service that also writes
 * retornoConsRecibo. Callers read the results through getRetorno once the job has finished; before
 * that the result fields are null or still hold the constructor's input.
 */
package br.com.velvonor.ecf.telas.jobs.mdfe;

import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.mdfe.AssinadorMDFe;
import br.com.velvonor.ecf.aplicacao.mdfe.ConstrutorMdfe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.ObjectFactory;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TConsSitMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TProtMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TRetConsReciMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TRetEnviMDFe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigital;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.MDFeService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.MDFeWebServiceManager;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.recepcao.MDFeRecepcaoLoteResult;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.retRecepcao.MDFeRetRecepcaoResult;
import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.InvokeWebserviceException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Results live in instance fields that each run overwrites, so one instance carries the state of
 * one emission.
 */
@SuppressWarnings("restriction")
public class EmitirMDFeJob extends Job {

	private static Logger log = Logger.getLogger(EmitirMDFeJob.class);
	
	private AssinadorMDFe assinador;
	/**
	 * Starts as the manifest passed to the constructor and is replaced by the signer's result
	 * during run, so getRetorno hands back the signed document after a successful run.
	 */
	private TMDFe enviMDFe;
	private TRetEnviMDFe retornoRecepcao;
	private TRetConsReciMDFe retornoConsRecibo;
	/**
	 * Held by reference from the caller; consultaStatusMdfe changes its zip flag in place, which
	 * the caller's object also sees.
	 */
	private MDFeWebServiceManager.MDFeConfig configServicoMDFe;
	private TProtMDFe tProtMDFe;
	private Manifesto manifesto;

	public EmitirMDFeJob(String name, AssinadorMDFe assinador, Manifesto manifesto, MDFeWebServiceManager.MDFeConfig configServicoMDFe, TMDFe enviMDFe) {
		super(name);
		this.assinador = assinador;
		this.manifesto = manifesto;
		this.enviMDFe = enviMDFe;
		this.configServicoMDFe = configServicoMDFe;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Transmitindo o Manifesto...", IProgressMonitor.UNKNOWN);

		try {
			MDFeService<MDFeRecepcaoLoteResult> servicoRecepcao = MDFeWebServiceManager.getInstance().create(MDFeWebServiceManager.MDFeWebService.RECEPCAO, MDFeRecepcaoLoteResult.class,
					configServicoMDFe);

			// busca o certificado digital
			CertificadoDigital certificado = EmpresaHelper.getCertificadoEmpresaLogada();

			monitor.subTask("Assinando dados...");
			// Assina o XML
			enviMDFe = assinador.assinarMDFe(manifesto, enviMDFe, certificado, certificado.getSenha(), true);
			String xmlAssinado = enviMDFe.getConteudoXml();

			log.debug("XML assinado: " + xmlAssinado);

			monitor.subTask("Envelopando o XML...");
			// envelopa o XML do manifesto
			SOAPMessage xmlEnvelopado = servicoRecepcao.enveloparXml(xmlAssinado);

			// cancela se solicitado
			if (monitor.isCanceled()) {
				return cancelaJob();
			}

			// Cancellation is checked only once, before sending; once invoke starts, the job runs
			// on to completion or failure.
			monitor.subTask("Enviando o MDF-e para Receita...");

			// Envia o XML para Receita
			String xmlRetornado = servicoRecepcao.invoke(xmlEnvelopado);

			log.info("\nRETORNO EMISSÃO MDF-e: \n" + xmlRetornado);

			monitor.subTask("Processando retorno do envio...");
			// Processa o retorno do envio
			JAXBElement<MDFeRecepcaoLoteResult> ret = servicoRecepcao.getRetorno(xmlRetornado);
			// retornoRecepcao is kept for getRetorno, and its cStat later decides whether the
			// protocol fields get filled.
			retornoRecepcao = ret.getValue().getRetEnviMDFe();

			// A rejected lot is logged with code and reason, and control then carries on to
			// processarRetorno and OK_STATUS whatever the code.
			if (!CodigoRetornoHelper.isAutorizado(retornoRecepcao.getCStat())) {
				log.error("Falha no recebimento do lote: [" + retornoRecepcao.getCStat() + " - " + retornoRecepcao.getXMotivo() + "]");

				// Special case: a schema failure whose reason names the expected IE element is
				// described as a state registration or ICMS contributor mismatch.
				if (CodigoRetornoHelper.isFalhaSchemaXml(retornoRecepcao.getCStat())
						&& retornoRecepcao.getXMotivo().contains("One of '{\"http://www.portalfiscal.inf.br/mdfe\":IE}' is expected")) {
					MessageHelper.createErrorStatus(
							"Inscrição Estadual ou Indicação de Contribuinte ICMS não conferem com o exigido pela SEFAZ. \nVerifique o cadastro do destinatário.");
				}

				MessageHelper.createErrorStatus("Falha no recebimento do lote \n" + retornoRecepcao.getCStat() + " - " + retornoRecepcao.getXMotivo());
			}

			processarRetorno(xmlRetornado);

			return Status.OK_STATUS;

		} catch (EnvelopXmlException e) {
			// The specific exceptions are caught before Exception so each gets its own message;
			// every branch passes the cause when there is one, so the status shows the underlying
			// error.
			log.error("Erro ao envelopar o XML", e);
			return MessageHelper.createExceptionStatus(e.getMessage(), (e.getCause() != null ? e.getCause() : e));
		} catch (InvokeWebserviceException e) {
			log.error("Erro ao invocar web service da SEFAZ", e);
			return MessageHelper.createExceptionStatus(e.getMessage(), (e.getCause() != null ? e.getCause() : e));
		} catch (IOException e) {
			log.error("Erro ao buscar arquivo de configuração do certificado", e);
			return MessageHelper.createExceptionStatus("Erro ao buscar arquivo de configuração", (e.getCause() != null ? e.getCause() : e));
		} catch (Exception e) {
			// Anything else lands here, including a StringIndexOutOfBoundsException from the tag
			// scraping when a closing tag is absent.
			log.error("Erro ao emitir a MDF-e.", e);
			return MessageHelper.createExceptionStatus("Erro ao emitir a MDF-e.", (e.getCause() != null ? e.getCause() : e));
		}
	}

	/**
	 * Builds a fresh TRetConsReciMDFe around a new protocol, replacing anything consultaStatusMdfe
	 * stored; it needs retornoRecepcao to be set first, as run does.
	 */
	private void processarRetorno(String xmlRetornado) {
		this.retornoConsRecibo = new TRetConsReciMDFe();
		this.tProtMDFe = new TProtMDFe();
		this.tProtMDFe.setInfProt(gerarInfProtMDFe(xmlRetornado, retornoRecepcao.getCStat()));
		this.retornoConsRecibo.setProtMDFe(this.tProtMDFe);
	}

	/**
	 * Each field is read by a plain text search from the first opening tag's index plus that tag's
	 * length up to the first closing tag. For "<cStat>", which is 7 characters,
	 * "<cStat>abc</cStat>" yields "abc". Only the first occurrence of each tag is read.
	 */
	private TProtMDFe.InfProt gerarInfProtMDFe(String xmlRetornado, String codStat) {
		TProtMDFe.InfProt inf = new TProtMDFe.InfProt();

		inf.setCStat(xmlRetornado.substring(xmlRetornado.indexOf("<cStat>") + 7, xmlRetornado.indexOf("</cStat>")));
		inf.setXMotivo(xmlRetornado.substring(xmlRetornado.indexOf("<xMotivo>") + 9, xmlRetornado.indexOf("</xMotivo>")));
		inf.setTpAmb(xmlRetornado.substring(xmlRetornado.indexOf("<tpAmb>") + 7, xmlRetornado.indexOf("</tpAmb>")));
		// The end marker lacks its closing '>', which does not change where it starts.
		inf.setVerAplic(xmlRetornado.substring(xmlRetornado.indexOf("<verAplic>") + 10, xmlRetornado.indexOf("</verAplic")));

		// Date, key, digest and protocol number are filled only when the lot status passed in
		// counts as authorized; the cStat just scraped plays no part in this choice.
		if (CodigoRetornoHelper.isAutorizado(codStat)) {
			// Transformando string de data/hora para objeto XMLGregorianCalendar
			XMLGregorianCalendar xmlDate = converterDataRecebtoStringParaXMLGregorianCalendar(xmlRetornado);

			inf.setDhRecbto(xmlDate);
			inf.setChMDFe(xmlRetornado.substring(xmlRetornado.indexOf("<chMDFe>") + 8, xmlRetornado.indexOf("</chMDFe>")));
			// digVal is Base64 text, decoded to the digest bytes the field holds.
			inf.setDigVal(DatatypeConverter.parseBase64Binary(xmlRetornado.substring(xmlRetornado.indexOf("<digVal>") + 8, xmlRetornado.indexOf("</digVal>"))));
			inf.setNProt(xmlRetornado.substring(xmlRetornado.indexOf("<nProt>") + 7, xmlRetornado.indexOf("</nProt>")));
		}

		return inf;
	}

	/**
	 * Takes the dhRecbto text, turns '-' into '/' and 'T' into a space, then cuts it to 19
	 * characters. A value shaped yyyy-MM-ddTHH:mm:ss±hh:mm becomes yyyy/MM/dd HH:mm:ss, so the
	 * offset is dropped and the deprecated Date(String) reads the time in the JVM's default zone.
	 */
	private XMLGregorianCalendar converterDataRecebtoStringParaXMLGregorianCalendar(String xmlRetornado) {
		XMLGregorianCalendar xmlDate = null;
		Date dt = new Date(xmlRetornado.substring(xmlRetornado.indexOf("<dhRecbto>") + 10, xmlRetornado.indexOf("</dhRecbto>")).replace("-", "/").replace("T", " ").substring(0, 19));

		GregorianCalendar c = new GregorianCalendar();

		c.setTime(dt);

		// If no DatatypeFactory can be obtained, the stack trace is printed and null is returned,
		// so dhRecbto is set to null.
		try {
			xmlDate = DatatypeFactory.newInstance().newXMLGregorianCalendar(c);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return xmlDate;
	}

	/**
	 * Polls the query service until the answer is no longer "lot in processing", then stores it in
	 * retornoConsRecibo; errors come back as statuses, as in run.
	 */
	protected IStatus consultaStatusMdfe(IProgressMonitor monitor) {
		String mensagemTransmissao = "Consultando autorização do(s) MDF-e(s)...";
		monitor.subTask(mensagemTransmissao);

		try {

			configServicoMDFe.setZiparXml(false);
			// obtem o service para realizar a operação de consulta de autorização
			MDFeService<MDFeRetRecepcaoResult> servicoConsulta = MDFeWebServiceManager.getInstance().create(MDFeWebServiceManager.MDFeWebService.CONSULTA, MDFeRetRecepcaoResult.class,
					configServicoMDFe);

			monitor.subTask("Envelopando o XML...");

			// envelopa o XML do manifesto
			String xmlc = this.enviMDFe.getConteudoXml();
			// The envelope is built once from the manifest's XML content and then reused for every
			// poll.
			SOAPMessage xmlEnvelopado = servicoConsulta.enveloparXml(xmlc);

			monitor.subTask("Enviando consulta de autorização...");
			// Consulta o status do lote enviado
			String xmlRetornado = servicoConsulta.invoke(xmlEnvelopado);
			log.info(xmlRetornado);

			if (monitor.isCanceled()) {
				return cancelaJob();
			}

			JAXBElement<MDFeRetRecepcaoResult> retorno = servicoConsulta.getRetorno(xmlRetornado);

			// Se foi autorizado, nem executa o While para consultar...
			if (!CodigoRetornoHelper.isAutorizado(retorno.getValue().getRetConsReciMDFe().getCStat())) {
				Integer tentativa = 1;
				// There is no attempt limit. The loop ends only on cancellation, a null reply, a
				// status other than lot-in-processing, or an exception; an InterruptedException
				// from the sleep falls to the generic catch.
				while (true) {

					// Pequena pausa entre uma consulta e outra...
					Thread.sleep(2 * 1000);

					if (monitor.isCanceled()) {
						return cancelaJob();
					}

					xmlRetornado = servicoConsulta.invoke(xmlEnvelopado);
					retorno = servicoConsulta.getRetorno(xmlRetornado);

					if (retorno == null) {
						return MessageHelper.createErrorStatus("Erro ao consultar o status da MDF-e.");
					}

					if (!CodigoRetornoHelper.isLoteEmProcessamento(retorno.getValue().getRetConsReciMDFe().getCStat())) {
						this.retornoConsRecibo = retorno.getValue().getRetConsReciMDFe();
						break;
					}

					// The counter starts at 1, so the first repeated query shows "(1)" after the
					// message.
					monitor.subTask(mensagemTransmissao + " (" + tentativa + ")");
					tentativa++;
				}
			}

			return Status.OK_STATUS;

		} catch (EnvelopXmlException e) {
			log.error("Erro ao envelopar o XML", e);
			return MessageHelper.createExceptionStatus(e.getMessage(), (e.getCause() != null ? e.getCause() : e));
		} catch (InvokeWebserviceException e) {
			log.error("Erro ao invocar web service da SEFAZ", e);
			return MessageHelper.createExceptionStatus(e.getMessage(), (e.getCause() != null ? e.getCause() : e));
		} catch (IOException e) {
			log.error("Erro ao buscar arquivo de configuração do certificado", e);
			return MessageHelper.createExceptionStatus("Erro ao buscar arquivo de configuração", (e.getCause() != null ? e.getCause() : e));
		} catch (Exception e) {
			log.error("Erro ao consultar a MDF-e.", e);
			return MessageHelper.createExceptionStatus("Erro ao consultar a MDF-e.", (e.getCause() != null ? e.getCause() : e));
		}
	}

	private static IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}

	/**
	 * Builds a situation query from the manifest's access key and environment and marshals it to
	 * text; a new JAXBContext is created on each call.
	 */
	public String getXmlConsultaSituacaoMDFe(Manifesto manifestoSelec) throws JAXBException {

		ObjectFactory objFactory = new ObjectFactory();
		TConsSitMDFe consulta = ConstrutorMdfe.getTConsSitMDFe(manifestoSelec.getNumeroChaveAcesso(), manifestoSelec.getAmbiente());

		JAXBContext context = JAXBContext.newInstance(TConsSitMDFe.class);
		StringWriter writer = new StringWriter();
		Marshaller marshaller = context.createMarshaller();
		// JAXB_FRAGMENT leaves out the leading XML declaration in the output.
		marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);

		// Marshals the JAXBElement from ObjectFactory, which supplies the root element name for
		// the query.
		marshaller.marshal(objFactory.createConsSitMDFe(consulta), writer);

		return writer.toString();
	}

	/**
	 * A holder of the three results that getRetorno copies out of the job; its getter names differ
	 * from its field names.
	 */
	public static class RetornoMDFe {

		private TRetEnviMDFe retEnviMDFe;
		private TRetConsReciMDFe retConsReciMDFe;
		private TMDFe enviMDFe;

		public RetornoMDFe(TRetEnviMDFe retEnviMDFe, TRetConsReciMDFe retConsReciMDFe, TMDFe enviMDFe) {
			super();
			this.retEnviMDFe = retEnviMDFe;
			this.retConsReciMDFe = retConsReciMDFe;
			this.enviMDFe = enviMDFe;
		}

		public TRetEnviMDFe getRetornoRecepcao() {
			return retEnviMDFe;
		}

		public TRetConsReciMDFe getRetornoConsRecibo() {
			return retConsReciMDFe;
		}

		public TMDFe getEnviMDFe() {
			return enviMDFe;
		}

	}

	/**
	 * Builds a new holder from the current fields on each call, so it should be read after the job
	 * finishes.
	 */
	public RetornoMDFe getRetorno() {
		return new RetornoMDFe(this.retornoRecepcao, this.retornoConsRecibo, this.enviMDFe);
	}

}
