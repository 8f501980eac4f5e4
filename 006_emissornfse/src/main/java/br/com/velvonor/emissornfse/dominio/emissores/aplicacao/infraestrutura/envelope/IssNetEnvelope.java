/*
 * Builds a SOAP 1.2 request string with the soap12 prefix and the nfd namespace. The input XML is
 * parsed, serialized back and placed as CDATA inside an nfd:xml element. That element sits under
 * an nfd event element named by tipoEventoEnvelope, and no version element is added. Any parse,
 * SOAP or transform failure is logged with the input and the result is null.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.infraestrutura.envelope;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.helpers.XMLHelper;
import br.com.velvonor.emissornfse.interfacesService.IEnvelopeEvento;

import java.io.IOException;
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

public class IssNetEnvelope {

    private static Logger logger = Logger.getLogger(IssNetEnvelope.class);
    private String xml;
    private IEnvelopeEvento tipoEventoEnvelope;

    public IssNetEnvelope(String xml, IEnvelopeEvento tipoEventoEnvelope) {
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
            InputSource stream = new InputSource(new StringReader(xml));
            DocumentBuilder db = dbf.newDocumentBuilder();

            // Malformed input fails here with SAXException, so it gives null rather than being
            // sent; a null xml throws NullPointerException from StringReader, which is not caught.
            Document soapDoc = db.parse(stream);
            XMLHelper.nodeToString(soapDoc);

            //Primeiro cria o Document onde será inclupido a tag CDATA
            Document utenvio = db.newDocument();
            utenvio.setDocumentURI("xmlns:nfd=\"http://www.issnetonline.com.br/webservice/nfd\">");

            // Create SOAPEnvelope.
            SOAPPart soapPart = soapMessage.getSOAPPart();
            SOAPEnvelope envelope = soapPart.getEnvelope();
            envelope.setPrefix("soap12");
            // The env declaration is dropped once the envelope uses soap12.
            envelope.removeNamespaceDeclaration("env");

            envelope.addNamespaceDeclaration("nfd", "http://www.issnetonline.com.br/webservice/nfd");
            Element eventoSoap = utenvio.createElementNS("http://www.issnetonline.com.br/webservice/nfd", tipoEventoEnvelope.getTagName());
            // The event element and its xml child both carry the nfd prefix, e.g. CONSULTAR_NFSE
            // gives <nfd:ConsultarNfse><nfd:xml><![CDATA[...]]></nfd:xml></nfd:ConsultarNfse>.
            eventoSoap.setPrefix("nfd");
            XMLHelper.nodeToString(eventoSoap);
            Element ret = utenvio.createElementNS("http://www.issnetonline.com.br/webservice/nfd", "xml");
            ret.setPrefix("nfd");

            //inclui Tag CData
            CDATASection CData = utenvio.createCDATASection(XMLHelper.nodeToString(soapDoc.getDocumentElement()));
            ret.appendChild(CData);
            eventoSoap.appendChild(ret);
            // The event element must be utenvio's root before addDocument moves that root into the
            // body.
            utenvio.appendChild(eventoSoap);
            envelope.getBody().addDocument(utenvio);
            envelope.getBody().setPrefix("soap12");
            // Pending changes are saved so the serialized envelope shows them.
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
