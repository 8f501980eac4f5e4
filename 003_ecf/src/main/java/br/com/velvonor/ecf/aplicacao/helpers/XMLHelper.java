/*
 * Static helpers that turn DOM nodes and SOAP messages into text, parse text into DOM documents,
 * check an XML string against a schema from the plug-in bundle, compress XML to GZIP plus Base64,
 * and wrap an XML payload in a SOAP 1.2 envelope. The envelope builders share one flow: reject
 * blank parameters, create a SOAP 1.2 message, switch the envelope prefix to soap12, then either
 * fill a header with cUF and versaoDados, detach the header, or leave it alone. They then place
 * the payload, either parsed and imported or compressed to text, inside a namespaced wrapper
 * element that becomes the body content, log the result and save changes. Errors inside the try
 * blocks are logged at debug level and rethrown wrapped in EnvelopXmlException; enveloparXml
 * chains the six-argument enveloparSoapMessage with convertSoapToXml.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.aplicacao.nfe.AbstractAssinador;
import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;
import java.util.zip.GZIPOutputStream;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds only static methods and no state, so calls from different threads share nothing but the
 * loggers.
 */
public class XMLHelper {

	/**
	 * Throwing here, not just hiding the constructor, also stops instantiation through reflection.
	 */
	private XMLHelper() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Runs an identity transform over the node and returns its markup as text; the envelope
	 * builders use it only to produce log output.
	 */
	public static String nodeToString(Node node) throws TransformerException {
		StringWriter buf = new StringWriter();
		TransformerFactory factory = TransformerFactory.newInstance();
		factory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
		Transformer xform = factory.newTransformer();
		// Dropping the XML declaration lets the text of a subtree, such as one header element, be
		// appended to a log line or embedded in other XML.
		xform.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		xform.transform(new DOMSource(node), new StreamResult(buf));
		return (buf.toString());
	}

	/**
	 * Reads the string through a character stream, so no byte encoding is involved; the factory
	 * keeps its default of not being namespace aware, unlike the envelope builders.
	 */
	public static Document stringToDocument(String xmlStr)
			throws ParserConfigurationException, SAXException, IOException {
		Document document = null;
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		builderFactory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
		DocumentBuilder db = builderFactory.newDocumentBuilder();
		InputSource is = new InputSource();
		is.setCharacterStream(new StringReader(xmlStr));
		document = db.parse(is);
		return document;
	}

	/**
	 * The message is written as bytes and turned into text as UTF-8.
	 */
	public static String convertSoapToXml(SOAPMessage message) throws SOAPException, IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		message.writeTo(baos);
		return new String(baos.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Delegates both marshalling and serialization to AbstractAssinador, so the shape of the
	 * returned text is whatever outputXml produces.
	 */
	public static String getXMLtoString(Object objJaxb)
			throws SAXException, IOException, ParserConfigurationException, JAXBException, TransformerException {
		Document document = AbstractAssinador.documentFactory(objJaxb);
		return AbstractAssinador.outputXml(document);
	}

	/**
	 * Builds the envelope with the header carrying cUF and versaoDados and returns it as UTF-8
	 * text.
	 */
	public static String enveloparXml(final String xml, final String versaoDados, final String uf,
			final String namespace, final String qualifierNameHeader, final String qualifierNameBody)
			throws EnvelopXmlException {
		try {
			SOAPMessage message = enveloparSoapMessage(xml, versaoDados, uf, namespace, qualifierNameHeader,
					qualifierNameBody);
			return convertSoapToXml(message);
		} catch (Exception e) {
			Logger.getLogger(XMLHelper.class).debug("Ocorreu um erro ao envelopar o XML", e);
			throw new EnvelopXmlException(e);
		}
	}

	/**
	 * Builds a SOAP 1.2 envelope with no header at all, whose body holds the wrapper element
	 * containing a copy of the parsed payload.
	 */
	public static SOAPMessage enveloparSoapMessageCTe(final String xml, final String versaoDados, final String uf,
			final String namespace, final String qualifierNameHeader, final String qualifierNameBody)
			throws EnvelopXmlException {
		// Blank means null, empty or whitespace only; this check sits outside the try, so the
		// exception reaches the caller unwrapped.
		if (StringUtils.isBlank(xml) || StringUtils.isBlank(versaoDados) || StringUtils.isBlank(uf)
				|| StringUtils.isBlank(namespace) || StringUtils.isBlank(qualifierNameHeader)
				|| StringUtils.isBlank(qualifierNameBody))
			throw new EnvelopXmlException("Não foi possível envelopar o XML. Motivo: Não foram informados todos os parâmetros!");
		try {
            String prefix = "soap12";
			SOAPMessage message = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
			// Namespace awareness keeps the payload's namespace URIs when it is parsed and
			// imported, so it serializes with the same namespaces inside the body.
			builderFactory.setNamespaceAware(true);
			// The string becomes UTF-8 bytes and the parser works out the encoding from those
			// bytes and any XML declaration.
			InputStream stream = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document conteudo = builder.parse(stream);
			// A separate empty document is needed because addDocument takes a Document and moves
			// its root element into the body.
			Document newDocument = builder.newDocument();
			SOAPPart soapPart = message.getSOAPPart();
			SOAPEnvelope envelope = soapPart.getEnvelope();
            // The new prefix goes on the envelope before the env declaration is removed, so the
            // envelope namespace stays bound to a prefix throughout.
            envelope.setPrefix(prefix);
            envelope.removeNamespaceDeclaration("env");
			SOAPHeader header = envelope.getHeader();
            // Detaching removes the header element from the envelope, leaving the body as its only
            // child.
            header.detachNode();
			Element xmlTag = newDocument.createElementNS(namespace, qualifierNameBody);
			// A deep import is required because a node owned by the parsed document cannot be
			// appended to newDocument directly.
			xmlTag.appendChild(newDocument.importNode(conteudo.getDocumentElement(), true));
			newDocument.appendChild(xmlTag);
            envelope.getBody().setPrefix(prefix);
			envelope.getBody().addDocument(newDocument);
			Logger.getLogger(XMLHelper.class).debug(new StringBuilder("SOAPEnvelope: ").append(nodeToString(envelope)).toString());
			Logger.getLogger(XMLHelper.class).info(new StringBuilder("\n SOAPEnvelope: \n ").append(nodeToString(envelope)).toString());
			// saveChanges brings the message's MIME headers and content in line with the edits
			// before the message is returned and sent or written.
			if(message.saveRequired()){
				message.saveChanges();
			}
			return message;
		} catch (Exception e) {
			Logger.getLogger(XMLHelper.class).debug("Ocorreu um erro ao envelopar o XML", e);
			throw new EnvelopXmlException(e);
		}
	}

	/**
	 * Same as enveloparSoapMessageCTe, but the payload is not parsed: it is compressed and carried
	 * as text inside the wrapper element.
	 */
	public static SOAPMessage enveloparSoapMessageCTeZip(final String xml, final String versaoDados, final String uf,
			final String namespace, final String qualifierNameHeader, final String qualifierNameBody)
			throws EnvelopXmlException {
		if (StringUtils.isBlank(xml) || StringUtils.isBlank(versaoDados) || StringUtils.isBlank(uf)
				|| StringUtils.isBlank(namespace) || StringUtils.isBlank(qualifierNameHeader)
				|| StringUtils.isBlank(qualifierNameBody))
			throw new EnvelopXmlException("Não foi possível envelopar o XML. Motivo: Não foram informados todos os parâmetros!");
		try {
            String prefix = "soap12";
			SOAPMessage message = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
			builderFactory.setNamespaceAware(true);
			// xml was checked as non-blank above, so xmlToGZip returns Base64 text here, never
			// null.
			String xmlZipado = xmlToGZip(xml);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document newDocument = builder.newDocument();
			SOAPPart soapPart = message.getSOAPPart();
			SOAPEnvelope envelope = soapPart.getEnvelope();
            envelope.setPrefix(prefix);
            envelope.removeNamespaceDeclaration("env");
			SOAPHeader header = envelope.getHeader();
            header.detachNode();
			Element xmlTag = newDocument.createElementNS(namespace, qualifierNameBody);
            // Base64 uses only letters, digits, plus, slash and equals, so the text needs no
            // escaping inside the element.
            xmlTag.setTextContent(xmlZipado);
            newDocument.appendChild(xmlTag);
            envelope.getBody().setPrefix(prefix);
			envelope.getBody().addDocument(newDocument);
            Logger.getLogger(XMLHelper.class).debug(new StringBuilder("SOAPEnvelope: ").append(nodeToString(envelope)).toString());
            Logger.getLogger(XMLHelper.class).info(new StringBuilder("\n SOAPEnvelope: \n ").append(nodeToString(envelope)).toString());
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
	 * Builds a SOAP 1.2 envelope whose header holds one element named by namespace and
	 * qualifierNameHeader, and whose body holds the wrapper element around the parsed payload.
	 */
	public static SOAPMessage enveloparSoapMessage(final String xml, final String versaoDados, final String uf,
			final String namespace, final String qualifierNameHeader, final String qualifierNameBody)
			throws EnvelopXmlException {
		if (StringUtils.isBlank(xml) || StringUtils.isBlank(versaoDados) || StringUtils.isBlank(uf)
				|| StringUtils.isBlank(namespace) || StringUtils.isBlank(qualifierNameHeader)
				|| StringUtils.isBlank(qualifierNameBody))
			throw new EnvelopXmlException("Não foi possível envelopar o XML. Motivo: Não foram informados todos os parâmetros!");
		try {
			String prefix = "soap12";
			SOAPMessage message = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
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
            SOAPHeader header = envelope.getHeader();
            // Adds a header when the envelope has none; otherwise it fetches the existing header
            // again through the message.
            header = header == null ? message.getSOAPPart().getEnvelope().addHeader() : message.getSOAPHeader();
			// Uses the same soap12 prefix as the envelope and body, so a single prefix appears for
			// the SOAP namespace.
			header.setPrefix(prefix);
			SOAPHeaderElement headerElement = header.addHeaderElement(new QName(namespace, qualifierNameHeader));
			// Child order is fixed: cUF first, then versaoDados; with uf 35 and versaoDados 4.00
			// the header element gets cUF holding 35 followed by versaoDados holding 4.00.
			headerElement.addChildElement("cUF").setValue(uf);
			headerElement.addChildElement("versaoDados").setValue(versaoDados);
			// Logs only the header element; the full envelope is logged after the body is filled.
			Logger.getLogger(XMLHelper.class).debug(new StringBuilder("SOAPHeader: ").append(nodeToString(headerElement)).toString());
			Element xmlTag = newDocument.createElementNS(namespace, qualifierNameBody);
			xmlTag.appendChild(newDocument.importNode(conteudo.getDocumentElement(), true));
			newDocument.appendChild(xmlTag);
			envelope.getBody().setPrefix(prefix);
			envelope.getBody().addDocument(newDocument);
			Logger.getLogger(XMLHelper.class).debug(new StringBuilder("SOAPEnvelope: ").append(nodeToString(envelope)).toString());
			// The envelope is serialized twice, once for each log level, with the info line
			// starting on a new line.
			Logger.getLogger(XMLHelper.class).info(new StringBuilder("\n SOAPEnvelope: \n ").append(nodeToString(envelope)).toString());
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
	 * Performs the same steps as the six-argument enveloparSoapMessage: a header with cUF and
	 * versaoDados, plus the parsed payload inside the wrapper element.
	 */
	public static SOAPMessage enveloparSoapMessageMDFe(final String xml, final String versaoDados, final String uf,
			final String namespace, final String qualifierNameHeader, final String qualifierNameBody)
			throws EnvelopXmlException {
		if (StringUtils.isBlank(xml) || StringUtils.isBlank(versaoDados) || StringUtils.isBlank(uf)
				|| StringUtils.isBlank(namespace) || StringUtils.isBlank(qualifierNameHeader)
				|| StringUtils.isBlank(qualifierNameBody))
			throw new EnvelopXmlException("Não foi possível envelopar o XML. Motivo: Não foram informados todos os parâmetros!");
		try {
			String prefix = "soap12";
			SOAPMessage message = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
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
            SOAPHeader header = envelope.getHeader();
            header = header == null ? message.getSOAPPart().getEnvelope().addHeader() : message.getSOAPHeader();
			header.setPrefix(prefix);
			SOAPHeaderElement headerElement = header.addHeaderElement(new QName(namespace, qualifierNameHeader));
			headerElement.addChildElement("cUF").setValue(uf);
			headerElement.addChildElement("versaoDados").setValue(versaoDados);
			Logger.getLogger(XMLHelper.class).debug(new StringBuilder("SOAPHeader: ").append(nodeToString(headerElement)).toString());
			Element xmlTag = newDocument.createElementNS(namespace, qualifierNameBody);
			xmlTag.appendChild(newDocument.importNode(conteudo.getDocumentElement(), true));
			newDocument.appendChild(xmlTag);
			envelope.getBody().setPrefix(prefix);
			envelope.getBody().addDocument(newDocument);
			Logger.getLogger(XMLHelper.class).debug(new StringBuilder("SOAPEnvelope: ").append(nodeToString(envelope)).toString());
			Logger.getLogger(XMLHelper.class).info(new StringBuilder("\n SOAPEnvelope: \n ").append(nodeToString(envelope)).toString());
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
	 * Combines the header of enveloparSoapMessage with the compressed body of
	 * enveloparSoapMessageCTeZip: the wrapper element holds the Base64 GZIP text, not an XML tree.
	 */
	public static SOAPMessage enveloparSoapMessageMDFeZIP(final String xml, final String versaoDados, final String uf,
			final String namespace, final String qualifierNameHeader, final String qualifierNameBody)
			throws EnvelopXmlException {
		if (StringUtils.isBlank(xml) || StringUtils.isBlank(versaoDados) || StringUtils.isBlank(uf)
				|| StringUtils.isBlank(namespace) || StringUtils.isBlank(qualifierNameHeader)
				|| StringUtils.isBlank(qualifierNameBody))
			throw new EnvelopXmlException("Não foi possível envelopar o XML. Motivo: Não foram informados todos os parâmetros!");
		try {
			String prefix = "soap12";
			SOAPMessage message = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
			builderFactory.setNamespaceAware(true);
			// Safe from a null result because xml passed the blank check before the try.
			String xmlZipado = xmlToGZip(xml);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document newDocument = builder.newDocument();
			SOAPPart soapPart = message.getSOAPPart();
			SOAPEnvelope envelope = soapPart.getEnvelope();
			envelope.setPrefix(prefix);
            envelope.removeNamespaceDeclaration("env");
            SOAPHeader header = envelope.getHeader();
            header = header == null ? message.getSOAPPart().getEnvelope().addHeader() : message.getSOAPHeader();
			header.setPrefix(prefix);
			SOAPHeaderElement headerElement = header.addHeaderElement(new QName(namespace, qualifierNameHeader));
			headerElement.addChildElement("cUF").setValue(uf);
            headerElement.addChildElement("versaoDados").setValue(versaoDados);
            Logger.getLogger(XMLHelper.class).debug(new StringBuilder("SOAPHeader: ").append(nodeToString(headerElement)).toString());
			Element xmlTag = newDocument.createElementNS(namespace, qualifierNameBody);
			// setTextContent replaces any content of the new element with a single text node
			// holding the compressed payload.
			xmlTag.setTextContent(xmlZipado);
			newDocument.appendChild(xmlTag);
			envelope.getBody().setPrefix(prefix);
			envelope.getBody().addDocument(newDocument);
            Logger.getLogger(XMLHelper.class).debug(new StringBuilder("SOAPEnvelope: ").append(nodeToString(envelope)).toString());
            Logger.getLogger(XMLHelper.class).info(new StringBuilder("\n SOAPEnvelope: \n ").append(nodeToString(envelope)).toString());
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
	 * Checks only the three parameters it uses and never touches the header, so the envelope keeps
	 * whatever header the message factory created; the envelope is logged only at debug level.
	 */
	public static SOAPMessage enveloparSoapMessage(final String xml, final String namespace,
			final String qualifierNameBody) throws EnvelopXmlException {
		if (StringUtils.isBlank(xml) || StringUtils.isBlank(namespace) || StringUtils.isBlank(qualifierNameBody))
			throw new EnvelopXmlException("Não foi possível envelopar o XML. Motivo: Não foram informados todos os parâmetros!");
		try {
			String prefix = "soap12";
			SOAPMessage message = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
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

	/**
	 * Returns true when validation passes; any failure surfaces as an exception, so this method
	 * never returns false.
	 */
	public static boolean validaXML(String conteudoXml) throws IOException, SAXException {
		try {
			// The schema factory and compiled schema are built again on every call, because
			// nothing is cached between calls.
			SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			// FileLocator.toFileURL turns the bundle entry into a file URL, so the schema and any
			// schemas it references can be loaded from the file system.
			File schemaLocation = new File(
					FileLocator.toFileURL(Bootstrap.getDefault().getBundle().getEntry("xsd/nfe_v4.00.xsd")).getFile());
			Schema schema = factory.newSchema(schemaLocation);
			Validator validator = schema.newValidator();
			// The content is passed as UTF-8 bytes, so the validator reads the encoding the same
			// way the envelope builders' parser does.
			Source source = new StreamSource(
					new ByteArrayInputStream(conteudoXml.getBytes(StandardCharsets.UTF_8)));
			validator.validate(source);
			return true;
		} catch (SAXException ex) {
			throw new SAXException(ex);
		} catch (IOException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Compresses the XML with GZIP and returns it Base64-encoded.
	 *
	 * @param xml the XML to compress
	 * @return the compressed Base64 text, or null for null or empty input
	 */
	public static String xmlToGZip(String xml) {
		// Only null or empty input returns null; whitespace-only input is still compressed.
		if (Objects.nonNull(xml) && !xml.isEmpty()) {
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
                 GZIPOutputStream gzipOutput = new GZIPOutputStream(baos)) {
                // Compresses the UTF-8 bytes of the string, so the receiver must decompress and
                // then decode the result as UTF-8 to get back the same text.
                gzipOutput.write(xml.getBytes(StandardCharsets.UTF_8));
                // finish writes the last compressed block and the GZIP trailer into baos before
                // the bytes are read; close runs only after the return value has been computed, so
                // without this call the output would be cut short.
                gzipOutput.finish();
                // Base64 turns every 3 bytes into 4 characters, padding the last group, so 30
                // compressed bytes become 40 characters and 31 bytes become 44.
                return Base64.getEncoder().encodeToString(baos.toByteArray());
            } catch (IOException e) {
                // Wrapping in UncheckedIOException keeps IOException out of the signature, so the
                // envelope builders can call this method without declaring it.
                throw new UncheckedIOException("Erro ao compactar GZIp", e);
            }
        }
        return null;
	}
}
