package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor;

import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.RetornoXMLException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.AbstractService;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager;
import br.com.velvonor.emissordoc.infraestrutura.helpers.XMLHelper;

import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Essa classe a partir da passagem da classe do XML de retorno da sefaz, é
 * possível realizar a conversão do XML em retorno para a classe referente ao
 * XML correspondente a esse retorno. Também realiza o envelope assim como os
 * webservices com padrão de NF-e.
 * 
 *
 */
@SuppressWarnings("all")
public abstract class NFCeService<T> extends AbstractService {

	// Classe com o retorno para receber dos dados retornado pela sefaz.
	private Class<T> classeRetorno;
	
	protected WebServiceManager.EmissorDocumentoConfiguracoes configuracoes;
	
	/**
	 * Construtor.
	 * 
	 * @param classeRetorno
	 *            Classe do resorno do XML para converção do JAXB.
	 * @param configuracoes
	 *            Configurações do emissor de documentos.
	 * @throws GeneralSecurityException
	 * @throws IOException
	 * @throws NoCertificateException
	 * @throws URLWebServiceException
	 */
	public NFCeService(Class<T> classeRetorno, WebServiceManager.EmissorDocumentoConfiguracoes configuracoes)
			throws IOException, GeneralSecurityException, NoCertificateException, URLWebServiceException {
		
	    // The fields are set before build runs, so anything build reaches through overridden
	    // methods already sees the configuration and return class.
	    this.configuracoes = configuracoes;
		this.classeRetorno = classeRetorno;
		this.build(configuracoes);
		
	}

	@Override
	public SOAPMessage enveloparXml(String xml) throws EnvelopXmlException {
		try {
			// The XML goes inside an nfeDadosMsg element in the namespace from getNamespace, which
			// each concrete service supplies.
			return XMLHelper.enveloparSoapMessage(xml, getNamespace(), "nfeDadosMsg");
		} catch (Exception e) {
			log.debug("Ocorreu um erro ao envelopar o XML", e);
			throw new EnvelopXmlException(e);
		}
	}

	/**
	 * Realiza a conversão do retorno do webservice com o XML de retorno para a
	 * classe referente ao XML.
	 * 
	 * @param xmlRetornado
	 *            Retorno do webservice.
	 * @return Classe referente ao XML.
	 * @throws RetornoXMLException
	 */
	public JAXBElement<T> getRetorno(String xmlRetornado) throws RetornoXMLException {

		// A null response yields null rather than an exception, so callers must check the result
		// before using it.
		if (xmlRetornado == null) {
			return null;
		}

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Left not namespace-aware: the result classes bind their children with no namespace
			// (namespace = ""), which only matches elements parsed without namespaces.
			// Empty strings block all protocols for external DTDs and schemas, so a response
			// cannot make the parser fetch outside resources.
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			// The parser reads the characters directly, so no byte encoding step can disagree with
			// the encoding the header declares.
			InputSource documentoRetornadoInputSteam = new InputSource(new StringReader(removeUnnecessaryTags(xmlRetornado)));
			Document documentoRetornado = builder.parse(documentoRetornadoInputSteam);
			Element elementoRetornado = documentoRetornado.getDocumentElement();

			JAXBContext jaxbContext = JAXBContext.newInstance(this.classeRetorno);
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

			// Registra os erros de validação e continua a conversão
			unmarshaller.setEventHandler(evt -> {
				log.error(evt.getMessage(), evt.getLinkedException());
				return true;
			});

			// Unmarshalling with an explicit declared type works even when the root element has no
			// XmlRootElement mapping.
			JAXBElement<T> retorno = unmarshaller.unmarshal(elementoRetornado, this.classeRetorno);

			log.debug("Retorno " + retorno);

			return retorno;
		} catch (ParserConfigurationException | SAXException | IOException | URLWebServiceException e) {
			log.error("Ocorreu um erro com ao tranformar o XML", e);
			throw new RetornoXMLException(e);
		} catch (JAXBException e) {
			log.error("Ocorreu um erro com ao fazer a ligação da classe com o XML", e);
			throw new RetornoXMLException(e);
		}

	}

	@Override
	protected String removeUnnecessaryTags(String xml) throws URLWebServiceException {
		
		// Remove o prefixo ns2 da tag nfeResultMsg.
		if (xml.contains("<ns2:nfeResultMsg") && xml.contains("</ns2:nfeResultMsg>")) {
			xml = xml.replace("<ns2:nfeResultMsg", "<nfeResultMsg");
			xml = xml.replace("</ns2:nfeResultMsg>", "</nfeResultMsg>");
		}
		
		// Keeps everything from the opening nfeResultMsg through the closing tag; the 15 is the
		// length of "</nfeResultMsg>". If either tag is missing, indexOf returns -1 and substring
		// throws at runtime.
		xml = xml.substring(xml.indexOf("<nfeResultMsg"), xml.indexOf("</nfeResultMsg>") + 15);
		
		// The cut fragment has no XML declaration, so the standard declaration is put back before
		// parsing.
		return instrucaoPadraoXml + xml;
	}

}
