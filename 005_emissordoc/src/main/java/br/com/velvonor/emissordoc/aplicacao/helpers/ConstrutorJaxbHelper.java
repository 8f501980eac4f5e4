package br.com.velvonor.emissordoc.aplicacao.helpers;

import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.TProtNFe;
import br.com.velvonor.emissordoc.infraestrutura.construtores.ConstrutorJaxbAbstract;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Turns the JAXB objects of the layouts into DOM documents and text.
 */
public class ConstrutorJaxbHelper {

	/**
	 * Throws so that even reflection cannot instantiate this static-only class.
	 */
	private ConstrutorJaxbHelper() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Marshals the object (a root element) and parses the text back into a namespace-aware DOM, as
	 * the XML signature needs.
	 */
	public static Document documentFactory(Object objJaxb)
			throws SAXException, IOException, ParserConfigurationException, JAXBException {
		// A new context is built on every call from the object's runtime class. A null objJaxb
		// throws NullPointerException here.
		Marshaller marshaller = JAXBContext.newInstance(objJaxb.getClass()).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.name());
		StringWriter writer = new StringWriter();
		marshaller.marshal(objJaxb, writer);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setNamespaceAware(true);
		// The text is encoded as UTF-8, matching the encoding the marshaller declares, so accented
		// characters survive the parse.
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(writer.toString().getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * The XML text of a JAXB root element, without declaration and without the ns2/ns3 prefixes
	 * JAXB gives to the other namespaces.
	 */
	public static String converterJaxbToString(Object jaxbObj)
			throws IOException, ParserConfigurationException, JAXBException, SAXException, TransformerException {
		Document document = documentFactory(jaxbObj);
		// Removing the declarations alone leaves prefixed names. The text replace below strips the
		// prefixes themselves.
		document.getDocumentElement().removeAttribute("xmlns:ns3");
		document.getDocumentElement().removeAttribute("xmlns:ns2");
		// This is a plain text replace over the whole document, so content and attribute values
		// containing these sequences change too. For example, "<ns2:Signature>" becomes
		// "<Signature>".
		return outputXml(document).replace("ns3:", "").replace(":ns3", "").replace(":ns2", "").replace("ns2:", "");
	}

	/**
	 * The protNFe text that goes into the nfeProc after the signed note.
	 */
	public static String getTProtNFeXml(TProtNFe protNFe)
			throws IOException, ParserConfigurationException, JAXBException, SAXException, TransformerException {
		return converterJaxbToString(protNFe);
	}

	public static String outputXml(Node document) throws TransformerException {
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		TransformerFactory factory = TransformerFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		Transformer transformer = factory.newTransformer();
		// No declaration is written, so the text can be placed inside another document, such as
		// the nfeProc.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, StandardCharsets.UTF_8.name());
		transformer.transform(new DOMSource(document), new StreamResult(saida));
		// Decoded with the same UTF-8 set on the transformer, so bytes and text agree.
		return new String(saida.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * The 44-digit access key: the 43 digits given plus their modulo-11 check digit.
	 */
	public static String gerarChaveDeAcesso(String chaveSemDigito) {
		return ConstrutorJaxbAbstract.gerarChaveDeAcesso(chaveSemDigito);
	}

}
