/*
 * Base class for CT-e web service clients. It wraps outgoing XML in a SOAP envelope using the
 * CTeConfig given at construction, and it turns a SOAP reply into a JAXB object of the type T
 * chosen by the subclass. A reply first goes through removeUnnecessaryTags, which keeps only the
 * Body content. It then passes through a DOM parser with DOCTYPEs disallowed, and finally through
 * a JAXB unmarshaller bound to classeRetorno.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte;

import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.ecf.aplicacao.helpers.XMLHelper;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.AbstractService;
import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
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

public abstract class CTeService<T> extends AbstractService {

    private Class<T> classeRetorno;
    protected CTeWebServiceManager.CTeConfig configuracoes;

    public CTeService(Class<T> classeRetorno, CTeWebServiceManager.CTeConfig configuracoes) throws IOException, GeneralSecurityException, NoCertificateException, URLWebServiceException {
        this.configuracoes = configuracoes;
        this.classeRetorno = classeRetorno;
        // The fields are set before build() runs, so anything build reads from this object already
        // sees them.
        build();
    }

    @Override
    public SOAPMessage enveloparXml(String xml) throws EnvelopXmlException {
        try {
            // The ziparXml flag picks the zipped envelope. Both variants use the configured data
            // version, UF and namespace, with cteCabecMsg as the header element and cteDadosMsg as
            // the data element. Any failure is rethrown as EnvelopXmlException.
            if(configuracoes != null && configuracoes.isZiparXml()) {
                return XMLHelper.enveloparSoapMessageCTeZip(xml, configuracoes.getVersaoDados(), configuracoes.getUf(), getNamespace(), "cteCabecMsg", "cteDadosMsg");
            } else {
                return XMLHelper.enveloparSoapMessageCTe(xml, configuracoes.getVersaoDados(), configuracoes.getUf(), getNamespace(), "cteCabecMsg", "cteDadosMsg");
            }
        } catch (Exception e) {
            log.debug("Ocorreu um erro ao envelopar o XML", e);
            throw new EnvelopXmlException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public JAXBElement<T> getRetorno(String xmlRetornado) throws SAXException, IOException, ParserConfigurationException, JAXBException, URLWebServiceException {
        // A null reply yields null rather than an exception.
        if (xmlRetornado == null) {
            return null;
        }
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        // respostas SOAP não trazem DOCTYPE; bloqueia entidades externas
        builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        builderFactory.setExpandEntityReferences(false);
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        // Encoded as UTF-8 to match the declaration that removeUnnecessaryTags prepends.
        Document document = builder.parse(new ByteArrayInputStream(removeUnnecessaryTags(xmlRetornado).getBytes(StandardCharsets.UTF_8)));
        Element node = document.getDocumentElement();
        // A new JAXBContext is built on every call.
        Unmarshaller unmarshaller = JAXBContext.newInstance(classeRetorno).createUnmarshaller();
        ValidationEventHandler eventHandler = new ValidationEventHandler() {

            @Override
            public boolean handleEvent(ValidationEvent event) {
                log.error(event.getMessage(), event.getLinkedException());
                // Returning true lets unmarshalling continue after every validation event, so such
                // problems are only logged and never thrown.
                return true;
            }
        };

        unmarshaller.setEventHandler(eventHandler);
        // Binding by declared type maps the root element to classeRetorno whatever the element's
        // name.
        JAXBElement<T> resultado = unmarshaller.unmarshal(node, classeRetorno);
        log.debug("Retorno " + resultado);
        return resultado;
    }

    @Override
    protected String removeUnnecessaryTags(String xml) throws URLWebServiceException {
        String xmlArray = xml;
        // Drops the closing Body and Envelope tags for the env, soap, soapenv and S prefixes, so
        // nothing but the payload is left at the end.
        xmlArray = xmlArray.replace("</env:Body></env:Envelope>", "").replace("</soap:Body></soap:Envelope>", "").replace("</soapenv:Body></soapenv:Envelope>", "")
                .replace("</S:Body></S:Envelope>", "");
        // Keeps the text after the first occurrence of ":Body>". For example,
        // <soap:Envelope><soap:Body><ret/></soap:Body></soap:Envelope> becomes
        // <soap:Envelope><soap:Body><ret/> above and then <ret/> here. A reply without ":Body>"
        // makes index 1 throw ArrayIndexOutOfBoundsException.
        xmlArray = xmlArray.split(":Body>")[1];
        xmlArray = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>".concat(xmlArray);
        return xmlArray;
    }


}
