/*
 * Base for MDF-e SOAP clients, parameterised by the JAXB type of the response. The constructor
 * stores the return class and settings and then calls the parent's build(). Outgoing XML is
 * wrapped by enveloparXml, zipped or plain depending on the settings. Incoming XML goes through
 * getRetorno, which strips the SOAP envelope with removeUnnecessaryTags, parses what is left with
 * DOCTYPE blocked and unmarshals the root element into the return class. The wrapping and
 * stripping steps both build their header text from the same settings object.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe;

import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.ecf.aplicacao.helpers.XMLHelper;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.AbstractService;
import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public abstract class MDFeService<T> extends AbstractService {

	/**
	 * JAXB target type, used both to build the context and as the declared type passed to
	 * unmarshal.
	 */
	private Class<T> classeRetorno;

	/**
	 * Shared settings read by enveloparXml and removeUnnecessaryTags; the only null check is the
	 * zip test in enveloparXml.
	 */
	protected MDFeWebServiceManager.MDFeConfig configuracoes;

	public MDFeService(Class<T> classeRetorno, MDFeWebServiceManager.MDFeConfig configuracoes) throws IOException,
			GeneralSecurityException, NoCertificateException, URLWebServiceException {
		// Both fields are assigned before build() runs.
		this.configuracoes = configuracoes;
		this.classeRetorno = classeRetorno;
		build();
	}

	@Override
	public SOAPMessage enveloparXml(String xml) throws EnvelopXmlException {
		try {
			// If the settings are null, control falls to the plain branch, where reading the
			// settings throws; the catch then turns that into EnvelopXmlException.
			if (configuracoes != null && configuracoes.isZiparXml())
				return XMLHelper.enveloparSoapMessageMDFeZIP(xml, configuracoes.getVersaoDados(), configuracoes.getUF(),
						getNamespace(), "mdfeCabecMsg", "mdfeDadosMsg");
			else
				return XMLHelper.enveloparSoapMessageMDFe(xml, configuracoes.getVersaoDados(), configuracoes.getUF(),
						getNamespace(), "mdfeCabecMsg", "mdfeDadosMsg");
		} catch (Exception e) {
			// Every failure, including one from XMLHelper, is logged at debug level and rethrown
			// wrapped in EnvelopXmlException.
			log.debug("Ocorreu um erro ao envelopar o XML", e);
			throw new EnvelopXmlException(e);
		}
	}

	public JAXBElement<T> getRetorno(String xmlRetornado) throws SAXException, IOException, ParserConfigurationException,
			JAXBException, URLWebServiceException {
		// A null response yields null rather than an exception, so callers must check the result.
		if (xmlRetornado == null)
			return null;

		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		builderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		// Bloqueia DOCTYPE para evitar entidades externas na resposta
		builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = builderFactory.newDocumentBuilder();
		// The stripped text is encoded as UTF-8, which matches the declaration that
		// removeUnnecessaryTags inserts in place of the opening Body tag.
		Document document = builder.parse(new ByteArrayInputStream(this.removeUnnecessaryTags(xmlRetornado)
				.getBytes("UTF-8")));
		Element node = document.getDocumentElement();

		JAXBContext jc = JAXBContext.newInstance(classeRetorno);
		Unmarshaller u = jc.createUnmarshaller();
		// Returning true keeps unmarshalling going after each logged validation event instead of
		// aborting on the first one.
		u.setEventHandler(new ValidationEventHandler() {
			@Override
			public boolean handleEvent(ValidationEvent event) {
				log.error(event.getMessage(), event.getLinkedException());
				return true;
			}
		});
		// Unmarshalling by declared type binds the root element even when its name is not mapped
		// as a root element of classeRetorno.
		JAXBElement<T> resultado = u.unmarshal(node, classeRetorno);

		log.info("Retorno " + resultado);
		return resultado;
	}

	@Override
	protected String removeUnnecessaryTags(String xml) throws URLWebServiceException {
		// The header text is rebuilt from the current namespace, cUF and versaoDados, and it is
		// removed only on an exact character-for-character match.
		String cabecMsg = "<soap:Header><mdfeCabecMsg xmlns=\"" + getNamespace() + "\">" + "<cUF>" + configuracoes.getUF()
				+ "</cUF>" + "<versaoDados>" + configuracoes.getVersaoDados() + "</versaoDados>"
				+ "</mdfeCabecMsg></soap:Header><soap:Body>";

		xml = xml
				.replace(
						"<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">",
						"").replace(cabecMsg, "");

		// The second pass handles envelopes without xmlns:env and empty headers, and it replaces
		// the opening Body tag with an XML declaration. For example, <soap:Envelope
		// ...><soap:Header/><soap:Body><retMDFe>…</retMDFe></soap:Body></soap:Envelope> becomes
		// <?xml …?><retEnviMDFe>…</retEnviMDFe>. The final replace renames every occurrence of
		// retMDFe.
		xml = xml
				.replace(
						"<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">",
						"").replace("<soap:Header/>", "").replace("<env:Header/>", "")
				.replace("<soap:Body>", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>").replace("</soap:Body></soap:Envelope>", "")
				.replace("retMDFe", "retEnviMDFe");

		return xml;
	}

}
