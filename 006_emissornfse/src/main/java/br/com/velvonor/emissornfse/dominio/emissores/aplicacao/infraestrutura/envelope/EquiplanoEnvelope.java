/*
 * Wraps an XML payload in a SOAP 1.2 envelope for the event given by an IEnvelopeEvento and
 * returns the envelope as a string. The payload is parsed, serialized back and embedded as CDATA
 * inside an xml element. That element sits beside a nrVersaoXml element fixed at 1, both under an
 * event element in the services namespace. Any parse, SOAP or transform failure is logged together
 * with the input and the result is null.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.infraestrutura.envelope;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.helpers.XMLHelper;
import br.com.velvonor.emissornfse.interfacesService.IEnvelopeEvento;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EquiplanoEnvelope {

    private static Logger logger = Logger.getLogger(EquiplanoEnvelope.class);
    private String xml;
    /**
     * Gives the local name of the event element, e.g. esRecepcionarLoteRps; if it is null, element
     * creation throws a NullPointerException that the catch does not cover.
     */
    private IEnvelopeEvento tipoEventoEnvelope;

    public EquiplanoEnvelope(String xml, IEnvelopeEvento tipoEventoEnvelope) {
        this.xml = xml;
        this.tipoEventoEnvelope = tipoEventoEnvelope;
    }

    public String createSoapMessageEnveloped() {

        try {

            // Create SOAPMessage.
            MessageFactory messageFactory = MessageFactory.newInstance("SOAP 1.2 Protocol");
            SOAPMessage soapMessage = messageFactory.createMessage();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            dbf.setNamespaceAware(true);
            // The string is read as characters, so non-ASCII content does not depend on the platform
            // default charset or on the declared encoding.
            Reader stream = new StringReader(xml);
            DocumentBuilder db = dbf.newDocumentBuilder();

            // Parsing first makes malformed input fail here with SAXException, and so with a null
            // result; a null xml instead throws NullPointerException from StringReader, which is
            // not caught.
            Document soapDoc = db.parse(new InputSource(stream));

            //Primeiro cria o Document onde será inclupido a tag CDATA
            Document utenvio = db.newDocument();
            utenvio.setDocumentURI("xmlns:ser=\"http://services.enfsws.es\">");

            // Create SOAPEnvelope.
            SOAPPart soapPart = soapMessage.getSOAPPart();
            SOAPEnvelope envelope = soapPart.getEnvelope();
            envelope.setPrefix("soap");
            // The envelope is moved to the soap prefix and the env declaration is dropped, so env
            // is no longer declared on the envelope.
            envelope.removeNamespaceDeclaration("env");

            envelope.addNamespaceDeclaration("ser", "http://services.enfsws.es");
            Element eventoSoap = utenvio.createElementNS("http://services.enfsws.es", tipoEventoEnvelope.getTagName());

            Element nrVersaoXml = utenvio.createElementNS(null, "nrVersaoXml");
            nrVersaoXml.setTextContent("1");

            //inclui Tag CData
            CDATASection CData = utenvio.createCDATASection(XMLHelper.nodeToString(soapDoc.getDocumentElement()));
            Element ret = utenvio.createElementNS(null, "xml");

            ret.appendChild(CData);
            eventoSoap.appendChild(nrVersaoXml);
            eventoSoap.appendChild(ret);
            // The event element must be utenvio's root before addDocument, which moves that root
            // into the SOAP body.
            utenvio.appendChild(eventoSoap);
            envelope.getBody().addDocument(utenvio);
            envelope.getBody().setPrefix("soap");
            // Pending changes are saved before serializing, so the returned string shows the
            // assembled message.
            if (soapMessage.saveRequired()) {
                soapMessage.saveChanges();
            }
            return XMLHelper.nodeToString(envelope);

        } catch (TransformerException | SOAPException | ParserConfigurationException | SAXException | IOException e) {
            logger.error("Erro ao criar SOAPMessage e Envelopar xml.\n" + xml + "\n\n" + e);
            return null;
        }

    }
}
