/*
 * Turns request objects into the XML text that is sent for lot submission, cancellation and
 * several queries. Each method builds a DOM from the object with XMLHelper, serializes it, and
 * rewrites the generated ns2 to ns5 prefixes into the prefixes each layout expects: tc, ts, p1 or
 * none. Lot submission and cancellation also load the certificate through the superclass and pass
 * the rewritten bytes to assinarXml, which re-parses them and adds an enveloped XML Signature. The
 * query methods only rewrite. Every result is stored on the request with setConteudoXml, and the
 * same request object is returned.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.infraestrutura.assinador;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.helpers.XMLHelper;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IAssinador;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.ICancelarNfseEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConsultarLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConsultarNfseEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConsultarNfsePorRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConsultarSituacaoLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.RecepcionarLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.CancelarNfseEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.ConsultarLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.ConsultarNfseEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.ConsultarNfseRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.ConsultarSituacaoLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.ConsultarUrlVisualizacaoNfseEnvio;
import br.com.velvonor.emissornfse.dominio.services.exceptions.AssinaturaXmlEmissorNfseException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.CertificadoInvalidoException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.NoCertificateException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.NullPrivateKeyEntryException;
import br.com.velvonor.emissornfse.shared.ICertificadoDigital;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The private key and KeyInfo used for signing come from AbstractAssinador through
 * loadCertificates, getPrivateKey and getKeyInfo. This class itself keeps only a logger and two
 * element names.
 */
public class IssNetAssinadorNFSe extends AbstractAssinador implements IAssinador {
    private static Logger logger = Logger.getLogger(IssNetAssinadorNFSe.class);
    /**
     * Has two uses: it is the tipo tag that selects the lot branch in assinarXml, and it is the
     * element name looked up in the parsed document.
     */
    private static final String LOTERPS = "LoteRps";
    /**
     * Has two uses: it is the tipo tag for cancellation, and it is the name of the element that
     * receives the signature.
     */
    private static final String CANCELAR_NFSE = "Pedido";

    /**
     * Builds a DOM from the request's getXml text, drops the root ns3 declaration, and rewrites
     * the prefixes. It then signs the result under the LoteRps tag, so the signed XML ends up in
     * the request's conteudoXml.
     */
    @SuppressWarnings("restriction")
    @Override
    public RecepcionarLoteRpsEnvio assinarEnviNFSe(RecepcionarLoteRpsEnvio recepcionarLoteRpsEnvio, ICertificadoDigital certificado, String senha) throws AssinaturaXmlEmissorNfseException, NullPrivateKeyEntryException, CertificadoInvalidoException, NoCertificateException {
        logger.info("Assinando XML (...)");
        Document document;
        try {
            document = XMLHelper.documentFactory(recepcionarLoteRpsEnvio.getXml());
            logger.info("XML Convertido em para Document...");
            // The same DOM factory creates the reference, SignedInfo and signature in assinarXml,
            // so it is passed along rather than created again there.
            final XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
            ArrayList<Transform> transformList = signatureFactory(fac);
            // Must run before getPrivateKey() and getKeyInfo() are read on the assinarXml call
            // below, since those getters are given no certificate or password of their own.
            loadCertificates(certificado, senha, fac);
            // Only the root element's declaration is removed, and only before serializing.
            // atualizarNameSpaceEnvio below handles ns2 and ns4 only.
            document.getDocumentElement().removeAttribute("xmlns:ns3");
            // Example: "<ns4:LoteRps xmlns:ns4=...>" becomes "<LoteRps xmlns=...>", which is a
            // default namespace, and "<ns2:Cnpj>" becomes "<tc:Cnpj>".
            final String xmlParse = atualizarNameSpaceEnvio(XMLHelper.nodeToString(document));
            logger.debug(String.format("%n%nXML a ser assinado%n[%s]", xmlParse));
            // The text is encoded as UTF-8, the encoding the serialized XML declares, so non-ASCII
            // text is re-parsed correctly regardless of the platform default charset.
            final byte[] bytes = xmlParse.getBytes(StandardCharsets.UTF_8);
            assinarXml(fac, transformList, getPrivateKey(), getKeyInfo(), document, bytes, recepcionarLoteRpsEnvio, LOTERPS);
        } catch (NoCertificateException cert) {
            logger.error("Ocorreu um erro ao assinar o XML, pois o certificado não foi informado", cert);
            throw new NoCertificateException(cert);
        } catch (CertificadoInvalidoException cert) {
            logger.error("Ocorreu um erro ao assinar o XML, pois o certificado informado é inválido", cert);
            throw new CertificadoInvalidoException(cert);
        } catch (NullPrivateKeyEntryException e) {
            logger.error("Ocorreu um erro ao assinar o XML, pois a chave privada do certificado " +
                    "informado é inválida", e);
            throw new NullPrivateKeyEntryException(e);
        } catch (Exception e) {
            logger.error("Ocorreu um erro ao assinar o XML", e);
            throw new AssinaturaXmlEmissorNfseException(e);
        }
        logger.info("XML Assinado com sucesso! (...)");
        return recepcionarLoteRpsEnvio;
    }

    /**
     * Does no signing: the certificate and password are not used. The argument must be the
     * concrete ConsultarSituacaoLoteRpsEnvio, or the cast throws ClassCastException, which is not
     * caught. T is chosen by the caller, so a wrong target type fails at the caller's assignment.
     */
    @Override
    public <T> T assinarConsultaSituacaoLoteRps(IConsultarSituacaoLoteRpsEnvio consultarSituacaoLoteRps, ICertificadoDigital certificadoDigital, String senha) throws IOException, AssinaturaXmlEmissorNfseException {
        try {
            Document document = XMLHelper.documentFactory(consultarSituacaoLoteRps);
            final String xmlParse = atualizarNameSpaceConsultaSituacao(XMLHelper.nodeToString(document));
            ((ConsultarSituacaoLoteRpsEnvio) consultarSituacaoLoteRps).setConteudoXml(xmlParse);
            return (T) consultarSituacaoLoteRps;


        } catch (SAXException | ParserConfigurationException | JAXBException | TransformerException e) {
            logger.error("Ocorreu um erro ao assinar o XML da consulta de situação do lote RPS", e);
            throw new AssinaturaXmlEmissorNfseException(e);
        }
    }

    /**
     * Same rewrite-only pattern, using atualizarNameSpaceConsulta. The argument must be a
     * ConsultarLoteRpsEnvio, and the certificate and password are ignored.
     */
    @Override
    public <T> T assinarConsultaLoteRps(IConsultarLoteRpsEnvio consultarLoteRPS, ICertificadoDigital certificadoDigital, String senha) throws IOException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NoCertificateException, NullPrivateKeyEntryException {
        try {
            Document document = XMLHelper.documentFactory(consultarLoteRPS);
            final String xmlParse = atualizarNameSpaceConsulta(XMLHelper.nodeToString(document));
            ((ConsultarLoteRpsEnvio) consultarLoteRPS).setConteudoXml(xmlParse);
            return (T) consultarLoteRPS;

        } catch (SAXException | ParserConfigurationException | JAXBException | TransformerException e) {
            logger.error("Ocorreu um erro ao assinar o XML da consulta do lote RPS", e);
            throw new AssinaturaXmlEmissorNfseException(e);
        }
    }


    /**
     * Signs a cancellation request. The root ns4 declaration is dropped, prefixes are rewritten to
     * p1, tc and ts, and the signature is placed inside the Pedido element. KeyStoreException and
     * CertificateException become CertificadoInvalidoException. Other checked failures become
     * AssinaturaXmlEmissorNfseException. Runtime exceptions pass through unwrapped.
     */
    @Override
    public <T> T assinarCancelamentoNfse(ICancelarNfseEnvio cancelarNfseEanvio, ICertificadoDigital certificadoDigital, String senha) throws IOException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NoCertificateException, NullPrivateKeyEntryException {
        try {
            Document document = XMLHelper.documentFactory(cancelarNfseEanvio);
            final XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
            List<Transform> transformList = signatureFactory(fac);
            loadCertificates(certificadoDigital, senha, fac);
            document.getDocumentElement().removeAttribute("xmlns:ns4");
            final String xmlParse = atualizarNameSpaceCancelamento(XMLHelper.nodeToString(document));
            final byte[] bytes = xmlParse.getBytes(StandardCharsets.UTF_8);
            // The cancellation object itself is passed as objJaxb, so assinarXml writes the signed
            // text onto it before it is returned.
            assinarXml(fac, transformList, getPrivateKey(), getKeyInfo(), document, bytes, cancelarNfseEanvio, CANCELAR_NFSE);
            return (T) cancelarNfseEanvio;

        } catch (SAXException | ParserConfigurationException | JAXBException | TransformerException | NoSuchAlgorithmException
                | UnrecoverableEntryException e) {
            logger.error("Ocorreu um erro ao assinar o XML de cancelamento de NFS-e", e);
            throw new AssinaturaXmlEmissorNfseException(e);

        } catch (KeyStoreException | CertificateException e) {
            logger.error("Ocorreu um erro ao assinar o XML de cancelamento de NFS-e; problemas com o certificado digital", e);
            throw new CertificadoInvalidoException(e.getMessage(), e);
        }

    }

    /**
     * Rewrite-only, with the same prefix mapping as assinarConsultaLoteRps. The argument must be a
     * ConsultarNfseRpsEnvio.
     */
    @Override
    public <T> T assinarConsultaNfseRps(IConsultarNfsePorRpsEnvio consultarNfsePorRpsEnvio, ICertificadoDigital certificadoDigital, String senha) throws IOException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NoCertificateException, NullPrivateKeyEntryException {
        try {
            Document document = XMLHelper.documentFactory(consultarNfsePorRpsEnvio);
            final String xmlParse = atualizarNameSpaceConsulta(XMLHelper.nodeToString(document));
            ((ConsultarNfseRpsEnvio) consultarNfsePorRpsEnvio).setConteudoXml(xmlParse);
            return (T) consultarNfsePorRpsEnvio;

        } catch (SAXException | ParserConfigurationException | JAXBException | TransformerException e) {
            logger.error("Ocorreu um erro ao assinar o XML de consulta de NFS-e por RPS", e);
            throw new AssinaturaXmlEmissorNfseException(e);
        }

    }

    /**
     * Rewrite-only, but it uses the situation-query mapping, where ns4 becomes ts, rather than
     * atualizarNameSpaceConsulta. The argument must be a ConsultarNfseEnvio.
     */
    @Override
    public <T> T assinarConsultaNfse(IConsultarNfseEnvio consultarNfseEnvio, ICertificadoDigital certificadoDigital, String senha) throws IOException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NoCertificateException, NullPrivateKeyEntryException {
        try {
            Document document = XMLHelper.documentFactory(consultarNfseEnvio);
            final String xmlParse = atualizarNameSpaceConsultaSituacao(XMLHelper.nodeToString(document));
            ((ConsultarNfseEnvio) consultarNfseEnvio).setConteudoXml(xmlParse);
            return (T) consultarNfseEnvio;

        } catch (SAXException | ParserConfigurationException | JAXBException | TransformerException e) {
            logger.error("Ocorreu um erro ao assinar o XML de consulta da NFS-e", e);
            throw new AssinaturaXmlEmissorNfseException(e);

        }
    }

    /**
     * Not part of IAssinador and takes the concrete request type, so no cast is needed. The
     * certificate and password are ignored.
     */
    public <T> T getUrlVisualizacao(ConsultarUrlVisualizacaoNfseEnvio consultarUrlVisualizacaoNFse, ICertificadoDigital certificadoDigital, String senha) throws IOException, AssinaturaXmlEmissorNfseException {
        try {
            Document document = XMLHelper.documentFactory(consultarUrlVisualizacaoNFse);
            final String xmlParse = atualizarNameSpaceConsultaURLVisualizacaoNfse(XMLHelper.nodeToString(document));
            consultarUrlVisualizacaoNFse.setConteudoXml(xmlParse);
            return (T) consultarUrlVisualizacaoNFse;

        } catch (SAXException | ParserConfigurationException | JAXBException | TransformerException e) {
            logger.error("Ocorreu um erro ao assinar o XML de URL de visualização da NFS-e", e);
            throw new AssinaturaXmlEmissorNfseException(e);
        }
    }

    /**
     * Signs the rewritten bytes, not the DOM passed in. The document parameter is replaced by a
     * fresh parse of xmlByte, so the signature covers exactly the renamed-prefix text. The tipo
     * tag decides where the Signature element goes and which request type receives the result.
     */
    @SuppressWarnings({"restriction", "unused"})
    @Override
    public void assinarXml(XMLSignatureFactory fac, List<Transform> transformList, PrivateKey privateKey, KeyInfo ki, Document document, byte[] xmlByte, final Object objJaxb, final String tipo) throws IOException, AssinaturaXmlEmissorNfseException {
        try {
            // The empty URI makes the reference cover the whole document. The enveloped-signature
            // transform leaves the Signature element itself out of the digest, so inserting it
            // afterwards does not break the SHA-1 digest value.
            Reference ref = fac.newReference("", fac.newDigestMethod("http://www.w3.org/2000/09/xmldsig#sha1", null),
                    Collections.singletonList(fac.newTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature",
                                    (TransformParameterSpec) null)),
                    null, null);

            // Uses inclusive canonicalization without comments and RSA with SHA-1 over the single
            // reference above.
            SignedInfo si = fac.newSignedInfo(
                    fac.newCanonicalizationMethod("http://www.w3.org/TR/2001/REC-xml-c14n-20010315",
                            (C14NMethodParameterSpec) null),
                    fac.newSignatureMethod("http://www.w3.org/2000/09/xmldsig#rsa-sha1", null),
                    Collections.singletonList(ref));


            // XML Signature needs a namespace-aware DOM. Without setNamespaceAware(true), prefixed
            // names and the xmlns declarations produced by the rewrite would not resolve to
            // namespaces during canonicalization.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Turns on the JAXP secure-processing limits for this parse.
            dbf.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            dbf.setNamespaceAware(true);
            document = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xmlByte));
            DOMSignContext dsc;
            XMLSignature signature;
            // The DOMSignContext parent is the parent of the first LoteRps element, so the
            // Signature is appended as that parent's last child, after LoteRps. If no LoteRps
            // element exists, item(0) returns null and the getParentNode call throws a
            // NullPointerException, which this catch list does not include.
            if (tipo.equals(LOTERPS)) {
                dsc = new DOMSignContext(privateKey, document.getElementsByTagName(LOTERPS).item(0).getParentNode());
                signature = fac.newXMLSignature(si, ki);
                signature.sign(dsc);
                ((RecepcionarLoteRpsEnvio) objJaxb).setConteudoXml(XMLHelper.nodeToString(document));
            } else if (tipo.equals(CANCELAR_NFSE)) {
                dsc = new DOMSignContext(privateKey, document.getElementsByTagName(CANCELAR_NFSE).item(0));
                signature = fac.newXMLSignature(si, ki);
                signature.sign(dsc);
                ((CancelarNfseEnvio) objJaxb).setConteudoXml(XMLHelper.nodeToString(document));
            }
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | SAXException | ParserConfigurationException | TransformerException | MarshalException | XMLSignatureException e) {
            logger.error("Ocorreu um erro ao assinar o XML da requisição", e);
            throw new AssinaturaXmlEmissorNfseException(e);
        }
    }

    /**
     * replaceAll takes a regex, but none of these patterns contain metacharacters, so they match
     * literally as plain substrings, including inside text content. Declarations are handled by
     * the ":nsN" forms and element prefixes by the "nsN:" forms. Example: "xmlns:ns4=" becomes
     * "xmlns=", "</ns4:LoteRps>" becomes "</LoteRps>", and "xmlns:ns2=" becomes "xmlns:tc=".
     */
    private String atualizarNameSpaceEnvio(String nodeToString) {
        nodeToString = nodeToString.replaceAll(":ns4", "");
        nodeToString = nodeToString.replaceAll("ns4:", "");
        nodeToString = nodeToString.replaceAll(":ns2", ":tc");
        nodeToString = nodeToString.replaceAll("ns2:", "tc:");
        return nodeToString;
    }

    /**
     * Maps ns5 to p1 and ns3 to tc. The ns2 declaration is renamed to ts, but ns2-prefixed
     * elements lose their prefix entirely: "xmlns:ns2=" becomes "xmlns:ts=" while "<ns2:Pedido>"
     * becomes "<Pedido>".
     */
    private String atualizarNameSpaceCancelamento(String nodeToString) {
        nodeToString = nodeToString.replaceAll(":ns5", ":p1");
        nodeToString = nodeToString.replaceAll("ns5:", "p1:");
        nodeToString = nodeToString.replaceAll(":ns3", ":tc");
        nodeToString = nodeToString.replaceAll("ns3:", "tc:");
        nodeToString = nodeToString.replaceAll(":ns2", ":ts");
        nodeToString = nodeToString.replaceAll("ns2:", "");
        return nodeToString;
    }

    /**
     * Makes ns4 the default namespace and renames ns2 to tc. The ns3 declaration becomes ts, while
     * ns3-prefixed elements become unprefixed.
     */
    private String atualizarNameSpaceConsulta(String nodeToString) {
        nodeToString = nodeToString.replaceAll(":ns4", "");
        nodeToString = nodeToString.replaceAll("ns4:", "");
        nodeToString = nodeToString.replaceAll(":ns2", ":tc");
        nodeToString = nodeToString.replaceAll("ns2:", "tc:");
        nodeToString = nodeToString.replaceAll(":ns3", ":ts");
        nodeToString = nodeToString.replaceAll("ns3:", "");
        return nodeToString;
    }

    /**
     * Makes ns3 the default namespace and renames ns2 to tc. Nothing else is changed.
     */
    private String atualizarNameSpaceConsultaURLVisualizacaoNfse(String nodeToString) {
        nodeToString = nodeToString.replaceAll(":ns3", "");
        nodeToString = nodeToString.replaceAll("ns3:", "");
        nodeToString = nodeToString.replaceAll(":ns2", ":tc");
        nodeToString = nodeToString.replaceAll("ns2:", "tc:");
        return nodeToString;
    }

    /**
     * Makes ns3 the default namespace and renames ns2 to tc. The ns4 declaration becomes ts, while
     * ns4-prefixed elements become unprefixed. Example: "<ns4:Prestador>" becomes "<Prestador>".
     */
    private String atualizarNameSpaceConsultaSituacao(String nodeToString) {
        nodeToString = nodeToString.replaceAll(":ns3", "");
        nodeToString = nodeToString.replaceAll("ns3:", "");
        nodeToString = nodeToString.replaceAll(":ns2", ":tc");
        nodeToString = nodeToString.replaceAll("ns2:", "tc:");
        nodeToString = nodeToString.replaceAll(":ns4", ":ts");
        nodeToString = nodeToString.replaceAll("ns4:", "");
        return nodeToString;
    }
}
