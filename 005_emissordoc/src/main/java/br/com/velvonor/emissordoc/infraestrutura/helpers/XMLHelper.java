/*
 * Converts between DOM nodes, XML strings and SOAP 1.2 messages. enveloparSoapMessage parses a
 * payload, wraps its root in an element named by qualifierNameBody in the given namespace, and
 * places it in a soap12-prefixed body. Its six-argument form also adds a header element carrying
 * cUF and versaoDados. enveloparXml runs that path and serialises the message to a UTF-8 string
 * through convertSoapToXml. Each parser and transformer is created per call with secure processing
 * enabled.
 */
package br.com.velvonor.emissordoc.infraestrutura.helpers;

import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLHelper {


	private XMLHelper() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Serialises the node and its descendants with an identity transform and no XML declaration,
	 * so the output starts at the node's own markup.
	 */
	public static String nodeToString(Node node) throws TransformerException {
		StringWriter buf = new StringWriter();

		TransformerFactory factory = TransformerFactory.newInstance();

		factory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);

		Transformer xform = factory.newTransformer();
		xform.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

		xform.transform(new DOMSource(node), new StreamResult(buf));

		return (buf.toString());
	}

	/**
	 * The factory keeps its default setting, which is not namespace-aware, so prefixed names stay
	 * as plain qualified names in the parsed document.
	 */
	public static Document stringToDocument(String xmlStr) throws ParserConfigurationException, SAXException, IOException {
		Document document = null;
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

		builderFactory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);

		DocumentBuilder db = builderFactory.newDocumentBuilder();

		InputSource is = new InputSource();
		is.setCharacterStream(new StringReader(xmlStr));

		document = db.parse(is);

		return document;
	}


	public static String convertSoapToXml(SOAPMessage message) throws SOAPException, IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		message.writeTo(baos);
		// Decodes as UTF-8, the SOAP message's own encoding.
		return new String(baos.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Any failure, including the EnvelopXmlException from the parameter check, is logged at debug
	 * level and rethrown wrapped in a new EnvelopXmlException.
	 */
	public static String enveloparXml(String xml, String versaoDados, String uf, String namespace, String qualifierNameHeader,
			String qualifierNameBody) throws EnvelopXmlException {

		try {
			SOAPMessage message = enveloparSoapMessage(xml, versaoDados, uf, namespace, qualifierNameHeader, qualifierNameBody);

			return XMLHelper.convertSoapToXml(message);
		} catch (Exception e) {
			Logger.getLogger(XMLHelper.class).debug("Ocorreu um erro ao envelopar o XML", e);
			throw new EnvelopXmlException(e);
		}
	}

	/**
	 * Every argument must be non-blank, otherwise EnvelopXmlException is thrown before any
	 * parsing. The result has the shape soap12:Envelope, then soap12:Header holding the
	 * qualifierNameHeader element with cUF and versaoDados children, then soap12:Body holding the
	 * qualifierNameBody element that wraps the payload's root. Parse and SOAP errors are logged at
	 * debug level and rethrown as EnvelopXmlException.
	 */
	public static SOAPMessage enveloparSoapMessage(String xml, String versaoDados, String uf, String namespace, String qualifierNameHeader, String qualifierNameBody) throws EnvelopXmlException {
		if (StringUtils.isBlank(xml) ||
				StringUtils.isBlank(versaoDados) ||
				StringUtils.isBlank(uf) ||
				StringUtils.isBlank(namespace) ||
				StringUtils.isBlank(qualifierNameHeader) ||
				StringUtils.isBlank(qualifierNameBody))
			throw new EnvelopXmlException("Não foi possível envelopar o XML. Motivo: Não foram informados todos os parâmetros!");

		try {
			String prefix = "soap12";
			SOAPMessage message = MessageFactory.newInstance("SOAP 1.2 Protocol").createMessage();
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

			builderFactory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);

			builderFactory.setNamespaceAware(true);

			// The payload is encoded as UTF-8 bytes, and namespace awareness keeps its namespaces
			// intact when it is imported below.
			InputStream stream = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));

			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document conteudo = builder.parse(stream);

			Document newDocument = builder.newDocument();

			SOAPPart soapPart = message.getSOAPPart();
			SOAPEnvelope envelope = soapPart.getEnvelope();

			envelope.setPrefix(prefix);
			// After switching to the soap12 prefix, the env declaration is removed so it is not
			// left declared alongside soap12.
			envelope.removeNamespaceDeclaration("env");

			SOAPHeader header = envelope.getHeader();
			// Adds a header when the envelope has none, otherwise reuses the existing one.
			header = header == null ? message.getSOAPPart().getEnvelope().addHeader() : message.getSOAPHeader();
			header.setPrefix(prefix);

			SOAPHeaderElement headerElement = header.addHeaderElement(new QName(namespace, qualifierNameHeader));

			headerElement.addChildElement("cUF").setValue(uf);
			headerElement.addChildElement("versaoDados").setValue(versaoDados);

			Logger.getLogger(XMLHelper.class).debug(new StringBuilder("SOAPHeader: ").append(nodeToString(headerElement)).toString());

			Element xmlTag = newDocument.createElementNS(namespace, qualifierNameBody);

			// importNode copies the payload root into newDocument because a node owned by one
			// Document cannot be appended to another; true makes the copy deep.
			xmlTag.appendChild(newDocument.importNode(conteudo.getDocumentElement(), true));

			newDocument.appendChild(xmlTag);

			envelope.getBody().setPrefix(prefix);

			// addDocument moves newDocument's root element into the body.
			envelope.getBody().addDocument(newDocument);

			Logger.getLogger(XMLHelper.class).debug(new StringBuilder("SOAPEnvelope: ").append(nodeToString(envelope)).toString());

			// saveChanges brings the message up to date with the edits above before it is written
			// or sent.
			if (message.saveRequired()) {
				message.saveChanges();
			}

			return message;
		} catch (Exception e) {
			Logger.getLogger(XMLHelper.class).debug("Ocorreu um erro ao envelopar o XML", e);
			throw new EnvelopXmlException(e);
		}
	}

	/**
	 * Builds the body the same way as the six-argument form but adds no header element, so only
	 * xml, namespace and qualifierNameBody are required.
	 */
	public static SOAPMessage enveloparSoapMessage(String xml, String namespace, String qualifierNameBody) throws EnvelopXmlException {
		if (StringUtils.isBlank(xml) || StringUtils.isBlank(namespace) || StringUtils.isBlank(qualifierNameBody))
			throw new EnvelopXmlException("Não foi possível envelopar o XML. Motivo: Não foram informados todos os parâmetros!");

		try {
			String prefix = "soap12";
			SOAPMessage message = MessageFactory.newInstance("SOAP 1.2 Protocol").createMessage();
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

			builderFactory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);

			builderFactory.setNamespaceAware(true);

			InputStream stream = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));

			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document conteudo = builder.parse(stream);

			Document newDocument = builder.newDocument();

			SOAPPart soapPart = message.getSOAPPart();
			SOAPEnvelope envelope = soapPart.getEnvelope();

			envelope.setPrefix(prefix);
			envelope.removeNamespaceDeclaration("env");

			Element xmlTag = newDocument.createElementNS(namespace, qualifierNameBody);

			xmlTag.appendChild(newDocument.importNode(conteudo.getDocumentElement(), true));

			newDocument.appendChild(xmlTag);

			envelope.getBody().setPrefix(prefix);

			envelope.getBody().addDocument(newDocument);

			Logger.getLogger(XMLHelper.class).debug(new StringBuilder("SOAPEnvelope: ").append(nodeToString(envelope)).toString());

			if (message.saveRequired()) {
				message.saveChanges();
			}

			return message;
		} catch (Exception e) {
			Logger.getLogger(XMLHelper.class).debug("Ocorreu um erro ao envelopar o XML", e);
			throw new EnvelopXmlException(e);
		}
	}

}
