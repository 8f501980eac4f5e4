/*
 * Base for NF-e web service calls that wraps request XML in SOAP and turns the SOAP response back
 * into a JAXB object of type T. A subclass is built with the JAXB result class and the emitter
 * settings, and the constructor runs build(configuracoes) straight away. enveloparXml or
 * enveloparXmlWithHeader prepare the outgoing message. getRetorno first passes the raw response
 * through removeUnnecessaryTags, which keeps only the result element, then parses that element to
 * DOM and unmarshals it.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal;

import br.com.velvonor.emissordoc.aplicacao.enuns.VersaoXMLEnum;
import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.RetornoXMLException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.AbstractService;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager.EmissorDocumentoConfiguracoes;
import br.com.velvonor.emissordoc.infraestrutura.helpers.XMLHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public abstract class NFeService<T> extends AbstractService {

    /**
     * JAXB target class, used both to create the context and as the declared type passed to
     * unmarshal.
     */
    private Class<T> classeRetorno;
    protected EmissorDocumentoConfiguracoes configuracoes;

    public NFeService(final Class<T> classeRetorno, final EmissorDocumentoConfiguracoes configuracoes)
            throws IOException, GeneralSecurityException, NoCertificateException, URLWebServiceException {
        // Both fields are set before build is called, so methods of this class reached during
        // construction already see them. The constructor's checked exceptions can only come from
        // build.
        this.configuracoes = configuracoes;
        this.classeRetorno = classeRetorno;
        build(configuracoes);
    }

    @Override
    public SOAPMessage enveloparXml(final String xml) throws EnvelopXmlException {

        try {
            return XMLHelper.enveloparSoapMessage(xml, this.getNamespace(), "nfeDadosMsg");
        } catch (final Exception e) {
            log.debug("Ocorreu um erro ao envelopar o XML", e);
            throw new EnvelopXmlException(e);
        }
    }

    public SOAPMessage enveloparXmlWithHeader(final String xml) throws EnvelopXmlException {

        try {
            // Unlike enveloparXml, adds an nfeCabecMsg header carrying the NF-e layout version and
            // the configured UF beside the nfeDadosMsg body.
            return XMLHelper.enveloparSoapMessage(xml, VersaoXMLEnum.NFE.getVersao(), configuracoes.getUf(),
                    this.getNamespace(), "nfeCabecMsg", "nfeDadosMsg");
        } catch (final Exception e) {
            log.debug("Ocorreu um erro ao envelopar o XML", e);
            throw new EnvelopXmlException(e);
        }
    }

    public JAXBElement<T> getRetorno(final String xmlRetornado) throws RetornoXMLException {

        JAXBElement<T> resultado;
        // A null response yields null, not an exception, so callers must check the result.
        if (xmlRetornado == null) {
            return null;
        }
        try {

            final DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // Left not namespace-aware: the result classes bind their children with no namespace
            // (namespace = ""), which only matches elements parsed without namespaces.
            // Empty strings forbid fetching external DTDs and schemas while parsing the response.
            builderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            builderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            builderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // getBytes encodes as UTF-8, so non-ASCII text in the response does not depend on
            // the platform default charset.
            final Element node = builderFactory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(this.removeUnnecessaryTags(xmlRetornado).getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement();

            final Unmarshaller unmarshaller = JAXBContext.newInstance(classeRetorno).createUnmarshaller();
            // Returning true tells JAXB to continue after each validation event, so problems are
            // logged but never stop unmarshalling.
            final ValidationEventHandler handler = event -> {
                log.error(event.getMessage(), event.getLinkedException());
                return true;
            };
            unmarshaller.setEventHandler(handler);
            // Unmarshalling with an explicit type accepts the root element whatever its name and
            // wraps the value in a JAXBElement.
            resultado = unmarshaller.unmarshal(node, classeRetorno);
            log.debug("Retorno " + resultado);

        } catch (final ParserConfigurationException | SAXException | IOException | URLWebServiceException e) {
            log.error("Ocorreu um erro com ao tranformar o XML", e);
            throw new RetornoXMLException(e);
        } catch (final JAXBException e) {
            log.error("Ocorreu um erro com ao fazer a ligação da classe com o XML", e);
            throw new RetornoXMLException(e);
        }
        return resultado;
    }

    @Override
    protected String removeUnnecessaryTags(final String pXml) throws URLWebServiceException {

        String xml = pXml;
        // UF 91 responses are cut down to the nfeRecepcaoEventoNFResult element, from start tag
        // through end tag inclusive. If either tag is missing, indexOf returns -1 and substring
        // throws StringIndexOutOfBoundsException, which the catch blocks in getRetorno do not
        // list.
        if (configuracoes.getUf().equals("91")) {
            xml = xml.substring(xml.indexOf("<nfeRecepcaoEventoNFResult"),
                    xml.indexOf("</nfeRecepcaoEventoNFResult>") + "</nfeRecepcaoEventoNFResult>".length());
        } else {
            // The ns2 prefix is dropped from both tags so that the unprefixed search below finds
            // them. For example, <ns2:nfeResultMsg xmlns:ns2=...> becomes <nfeResultMsg
            // xmlns:ns2=...>, and the leftover declaration is just a plain attribute to the
            // non-namespace-aware parser.
            if (xml.contains("<ns2:nfeResultMsg") && xml.contains("</ns2:nfeResultMsg>")) {
                xml = xml.replace("<ns2:nfeResultMsg", "<nfeResultMsg");
                xml = xml.replace("</ns2:nfeResultMsg>", "</nfeResultMsg>");
            }
            xml = xml.substring(xml.indexOf("<nfeResultMsg"), xml.indexOf("</nfeResultMsg>") + "</nfeResultMsg>".length());
        }

        // The inherited instrucaoPadraoXml prefix is placed before the extracted element in both
        // branches.
        return instrucaoPadraoXml + xml;
    }
}
