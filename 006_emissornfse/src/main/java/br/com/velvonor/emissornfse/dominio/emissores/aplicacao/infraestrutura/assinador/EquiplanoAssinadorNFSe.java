/*
 * Signs outgoing NFS-e request XML with an enveloped XML signature (SHA-1 digest, RSA-SHA1,
 * inclusive canonicalization) and writes the signed text back onto the request object through
 * setConteudoXml. Each public entry point builds a DOM Document from its request with XMLHelper,
 * creates a DOM XMLSignatureFactory, obtains a transform list, and calls loadCertificates before
 * reading getPrivateKey and getKeyInfo. It then serializes the document to UTF-8 bytes and hands
 * everything to assinarXml together with a tag constant. assinarXml reparses those bytes, uses the
 * constant both to choose the branch and to find the element that receives the signature, signs,
 * and stores the result on the request.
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
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.EsCancelarNfseEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.EsConsultarLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.EsConsultarNfseEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.EsConsultarNfsePorRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.EsConsultarSituacaoLoteRpsEnvio;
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

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBException;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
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

public class EquiplanoAssinadorNFSe extends AbstractAssinador implements IAssinador {

    /**
     * Each constant below does two jobs in assinarXml: it selects the branch through equals and it
     * is the tag name given to getElementsByTagName, which matches the element's qualified name,
     * so the ns2 prefix must appear literally in the serialized request text.
     */
    private static final String LOTE = "lote";
    private static final String CONSULTA_SITUACAO = "ns2:esConsultarSituacaoLoteRpsEnvio";
    private static final String CONSULTA_LOTE = "ns2:esConsultarLoteRpsEnvio";
    private static final String CANCELAR_NFSE = "ns2:esCancelarNfseEnvio";
    private static final String CONSULTAR_NFSE_RPS = "ns2:esConsultarNfsePorRpsEnvio";
    private static final String CONSULTAR_NFSE = "ns2:esConsultarNfseEnvio";
    private static Logger logger = Logger.getLogger(EquiplanoAssinadorNFSe.class);


    /**
     * Signs a batch submission. Unlike the query methods, it starts from the XML text the request
     * already holds, and it rewrites that text before signing. Any failure is logged and rethrown
     * as a new exception.
     */
    @Override
    public RecepcionarLoteRpsEnvio assinarEnviNFSe(RecepcionarLoteRpsEnvio recepcionarLoteRpsEnvio, ICertificadoDigital certificado, String senha)
            throws AssinaturaXmlEmissorNfseException, NullPrivateKeyEntryException, CertificadoInvalidoException, NoCertificateException
    {
        logger.info("Assinando XML (...)");
        try {
            Document document = XMLHelper.documentFactory(recepcionarLoteRpsEnvio.getXml());
            XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");
            ArrayList<Transform> transformList = signatureFactory(signatureFactory);
            loadCertificates(certificado, senha, signatureFactory);
            // The ns3 prefix is renamed to es in the serialized text, so the signed document uses
            // es rather than the prefix the serializer produced.
            String xmlParse = atualizarNameSpaceEnvio(XMLHelper.nodeToString(document));
            logger.info(String.format("%n%nXML a ser assinado%n[%s]", xmlParse));
            // The edit happens only if the exact xsi declaration text appears; it then appends a
            // tab and an xsi:schemaLocation attribute to that declaration, otherwise the text is
            // left unchanged. Because assinarXml reparses these bytes, this attribute and the
            // prefix rename become part of the signed content.
            xmlParse = xmlParse.replace("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"",
                    "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\txsi:schemaLocation=\"http://www.equiplano.com.br/enfs esRecepcionarLoteRpsEnvio_v01.xsd\"");
            byte[] bytes = xmlParse.getBytes(StandardCharsets.UTF_8);
            // With LOTE, the signature is placed in the parent of the first lote element, not
            // inside lote itself.
            assinarXml(signatureFactory, transformList, getPrivateKey(), getKeyInfo(), document, bytes, recepcionarLoteRpsEnvio, LOTE);
        } catch (NoCertificateException e) {
            logger.error("Ocorreu um erro ao assinar o XML; o certificado não foi informado", e);
            // Each of the three specific exception types is logged and rethrown as a new instance
            // of the same type, with the original exception as its cause.
            throw new NoCertificateException(e);
        } catch (CertificadoInvalidoException e) {
            logger.error("Ocorreu um erro ao assinar o XML; o certificado informado é inválido", e);
            throw new CertificadoInvalidoException(e);
        } catch (NullPrivateKeyEntryException e) {
            logger.error("Ocorreu um erro ao assinar o XML; a chave privada do certificado informado é inválida ou nula", e);
            throw new NullPrivateKeyEntryException(e);
        } catch (Exception e) {
            // Everything else lands here, including an AssinaturaXmlEmissorNfseException raised by
            // assinarXml and a NullPointerException when no lote element exists, and is wrapped in
            // a new AssinaturaXmlEmissorNfseException.
            logger.error("Ocorreu um erro ao assinar o XML", e);
            throw new AssinaturaXmlEmissorNfseException(e);
        }
        // Reached only when signing finished without an exception; the returned object is the same
        // instance that was passed in, now holding the signed XML.
        logger.info("XML Assinado com sucesso! (...)");
        return recepcionarLoteRpsEnvio;
    }


    /**
     * Signs a batch-status query. The document is built from the request object itself, and its
     * serialized text is signed unchanged. The result is cast to whatever T the caller assigns it
     * to, so choosing a type the request object does not have fails with ClassCastException at the
     * call site.
     */
    @Override
    public <T> T assinarConsultaSituacaoLoteRps(IConsultarSituacaoLoteRpsEnvio consultarSituacaoLoteRps,
                                                ICertificadoDigital certificadoDigital, String senha)
            throws IOException, AssinaturaXmlEmissorNfseException, NoCertificateException, CertificadoInvalidoException, NullPrivateKeyEntryException
    {
        try {
            Document document = XMLHelper.documentFactory(consultarSituacaoLoteRps);
            XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");
            ArrayList<Transform> transformList = signatureFactory(signatureFactory);
            loadCertificates(certificadoDigital, senha, signatureFactory);
            byte[] bytes = XMLHelper.nodeToString(document).getBytes(StandardCharsets.UTF_8);
            assinarXml(signatureFactory, transformList, getPrivateKey(), getKeyInfo(), document, bytes, consultarSituacaoLoteRps, CONSULTA_SITUACAO);
            return (T) consultarSituacaoLoteRps;
        } catch (SAXException | ParserConfigurationException | JAXBException | TransformerException | NoSuchAlgorithmException | UnrecoverableEntryException e) {
            logger.error("Ocorreu um erro ao assinar o XML da consulta de situação do lote RPS", e);
            throw new AssinaturaXmlEmissorNfseException(e);
        } catch (KeyStoreException | CertificateException e) {
            logger.error("Ocorreu um erro ao assinar o XML da consulta de situação do lote RPS; problemas com o certificado digital", e);
            throw new CertificadoInvalidoException(e.getMessage(), e);
        }
    }


    /**
     * Same flow as the status query, but the signature goes inside the first
     * ns2:esConsultarLoteRpsEnvio element.
     */
    @Override
    public <T> T assinarConsultaLoteRps(IConsultarLoteRpsEnvio consultarLoteRPS, ICertificadoDigital certificadoDigital, String senha)
            throws IOException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NoCertificateException, NullPrivateKeyEntryException
    {
        try {
            Document document = XMLHelper.documentFactory(consultarLoteRPS);
            XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");
            ArrayList<Transform> transformList = signatureFactory(signatureFactory);
            loadCertificates(certificadoDigital, senha, signatureFactory);
            byte[] bytes = XMLHelper.nodeToString(document).getBytes(StandardCharsets.UTF_8);
            assinarXml(signatureFactory, transformList, getPrivateKey(), getKeyInfo(), document, bytes, consultarLoteRPS, CONSULTA_LOTE);
            return (T) consultarLoteRPS;
        } catch (SAXException | ParserConfigurationException | JAXBException | TransformerException | NoSuchAlgorithmException | UnrecoverableEntryException e) {
            logger.error("Ocorreu um erro ao assinar o XML da consulta de situação do lote RPS", e);
            throw new AssinaturaXmlEmissorNfseException(e);
        } catch (KeyStoreException | CertificateException e) {
            logger.error("Ocorreu um erro ao assinar o XML da consulta de situação do lote RPS; problemas com o certificado digital", e);
            throw new CertificadoInvalidoException(e.getMessage(), e);
        }
    }


    /**
     * Signs a cancellation request. The signature is appended inside the first
     * ns2:esCancelarNfseEnvio element, and the whole signed document is stored on the request.
     */
    @Override
    public <T> T assinarCancelamentoNfse(ICancelarNfseEnvio cancelarNfseEanvio, ICertificadoDigital certificadoDigital, String senha)
            throws IOException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NoCertificateException, NullPrivateKeyEntryException
    {
        try {
            Document document = XMLHelper.documentFactory(cancelarNfseEanvio);
            XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");
            ArrayList<Transform> transformList = signatureFactory(signatureFactory);
            loadCertificates(certificadoDigital, senha, signatureFactory);
            byte[] bytes = XMLHelper.nodeToString(document).getBytes(StandardCharsets.UTF_8);
            assinarXml(signatureFactory, transformList, getPrivateKey(), getKeyInfo(), document, bytes, cancelarNfseEanvio, CANCELAR_NFSE);
            return (T) cancelarNfseEanvio;
        } catch (SAXException | ParserConfigurationException | JAXBException | TransformerException | NoSuchAlgorithmException | UnrecoverableEntryException e) {
            logger.error("Ocorreu um erro ao assinar o XML de cancelamento da NFS-e", e);
            throw new AssinaturaXmlEmissorNfseException(e);
        } catch (KeyStoreException | CertificateException e) {
            logger.error("Ocorreu um erro ao assinar o XML de cancelamento da NFS-e; problemas com o certificado digital", e);
            throw new CertificadoInvalidoException(e.getMessage(), e);
        }
    }


    /**
     * Signs a query by RPS. In assinarXml this is the one branch that stores only the signed
     * request element's subtree rather than the whole document.
     */
    @Override
    public <T> T assinarConsultaNfseRps(IConsultarNfsePorRpsEnvio consultarNfsePorRpsEnvio, ICertificadoDigital certificadoDigital, String senha)
            throws IOException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NoCertificateException, NullPrivateKeyEntryException
    {
        try {
            Document document = XMLHelper.documentFactory(consultarNfsePorRpsEnvio);
            XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");
            ArrayList<Transform> transformList = signatureFactory(signatureFactory);
            loadCertificates(certificadoDigital, senha, signatureFactory);
            byte[] bytes = XMLHelper.nodeToString(document).getBytes(StandardCharsets.UTF_8);
            assinarXml(signatureFactory, transformList, getPrivateKey(), getKeyInfo(), document, bytes, consultarNfsePorRpsEnvio, CONSULTAR_NFSE_RPS);
            return (T) consultarNfsePorRpsEnvio;
        } catch (SAXException | ParserConfigurationException | JAXBException | TransformerException | NoSuchAlgorithmException | UnrecoverableEntryException e) {
            logger.error("Ocorreu um erro ao assinar o XML de consulta da NFS-e por RPS", e);
            throw new AssinaturaXmlEmissorNfseException(e);
        } catch (KeyStoreException | CertificateException e) {
            logger.error("Ocorreu um erro ao assinar o XML de consulta da NFS-e por RPS; problemas com o certificado digital", e);
            throw new CertificadoInvalidoException(e.getMessage(), e);
        }
    }


    /**
     * Signs a plain NFS-e query, following the same sequence as the other query methods with the
     * CONSULTAR_NFSE tag.
     */
    @Override
    public <T> T assinarConsultaNfse(IConsultarNfseEnvio consultarNfseEnvio, ICertificadoDigital certificadoDigital, String senha)
            throws IOException, AssinaturaXmlEmissorNfseException, CertificadoInvalidoException, NoCertificateException, NullPrivateKeyEntryException
    {
        try {
            Document document = XMLHelper.documentFactory(consultarNfseEnvio);
            XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");
            ArrayList<Transform> transformList = signatureFactory(signatureFactory);
            loadCertificates(certificadoDigital, senha, signatureFactory);
            byte[] bytes = XMLHelper.nodeToString(document).getBytes(StandardCharsets.UTF_8);
            assinarXml(signatureFactory, transformList, getPrivateKey(), getKeyInfo(), document, bytes, consultarNfseEnvio, CONSULTAR_NFSE);
            return (T) consultarNfseEnvio;
        } catch (SAXException | ParserConfigurationException | JAXBException | TransformerException | NoSuchAlgorithmException | UnrecoverableEntryException e) {
            logger.error("Ocorreu um erro ao assinar o XML de consulta da NFS-e", e);
            throw new AssinaturaXmlEmissorNfseException(e);
        } catch (KeyStoreException | CertificateException e) {
            logger.error("Ocorreu um erro ao assinar o XML de consulta da NFS-e; problemas com o certificado digital", e);
            throw new CertificadoInvalidoException(e.getMessage(), e);
        }
    }


    /**
     * replaceAll takes a regex, but neither pattern holds metacharacters, so both match literally
     * and apply anywhere in the text, including attribute values and character data. The order
     * matters. For example, xmlns:ns3="..." first becomes xmlns:es="...", and then <ns3:Rps> and
     * </ns3:Rps> become <es:Rps> and </es:Rps>. Text such as :ns30 would also become :es0.
     */
    private String atualizarNameSpaceEnvio(String nodeToString) {
        nodeToString = nodeToString.replaceAll(":ns3", ":es");
        nodeToString = nodeToString.replaceAll("ns3:", "es:");
        return nodeToString;
    }


    /**
     * Builds one reference and one SignedInfo that are shared by every branch. It then reparses
     * the given bytes, and the branch chosen by tipo decides where the signature is inserted and
     * which part of the tree is stored on objJaxb.
     */
    @Override
    public void assinarXml(XMLSignatureFactory fac, List<Transform> transformList, PrivateKey privateKey, KeyInfo ki,
                           Document document, byte[] xmlByte, Object objJaxb, String tipo)
            throws IOException, AssinaturaXmlEmissorNfseException
    {
        try {
            // An empty URI refers to the whole document. The enveloped transform drops the
            // Signature element itself from the digest, so the signature can sit inside the
            // content it covers.
            Reference ref = fac.newReference(
                    "",
                    fac.newDigestMethod(DigestMethod.SHA1, null),
                    Collections.singletonList(
                            fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)),
                    null,
                    null);

            // Inclusive canonicalization keeps inherited namespace declarations in the canonical
            // form, so the prefix and schemaLocation edits made earlier feed directly into the
            // signed value.
            SignedInfo si = fac.newSignedInfo(
                    fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                    fac.newSignatureMethod(SignatureMethod.RSA_SHA1, null),
                    Collections.singletonList(ref));

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Secure processing applies the JAXP limits to parsing of the bytes.
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // The XML signature DOM API works on namespace-aware trees. Without this flag, parsed
            // elements would carry no namespace information for canonicalization.
            dbf.setNamespaceAware(true);

            // Re-parsing from the bytes discards the caller's Document. Anything changed in the
            // serialized text before this point becomes part of what is signed. Every request type
            // passes its text encoded as UTF-8, the encoding its XML declaration names.
            document = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xmlByte));

            // If tipo matches none of the six constants, nothing is signed, no exception is
            // raised, and objJaxb keeps its previous content. If the tag is absent, item(0)
            // returns null and the resulting NullPointerException escapes this method, because the
            // catch list below does not include it.
            if (tipo.equals(LOTE)) {
                // DOMSignContext appends the Signature element as the last child of the node it is
                // given, here lote's parent, so it becomes a sibling that follows lote.
                DOMSignContext dsc = new DOMSignContext(privateKey, document.getElementsByTagName(LOTE).item(0).getParentNode());
                XMLSignature signature = fac.newXMLSignature(si, ki);
                signature.sign(dsc);
                ((RecepcionarLoteRpsEnvio) objJaxb).setConteudoXml(XMLHelper.nodeToString(document));
            }
            else if (tipo.equals(CONSULTA_SITUACAO)) {
                // For the query and cancellation types, the Signature element becomes the last
                // child of the request element itself.
                DOMSignContext dsc = new DOMSignContext(privateKey, document.getElementsByTagName(CONSULTA_SITUACAO).item(0));
                XMLSignature signature = fac.newXMLSignature(si, ki);
                signature.sign(dsc);
                ((EsConsultarSituacaoLoteRpsEnvio) objJaxb).setConteudoXml(XMLHelper.nodeToString(document));
            }
            else if (tipo.equals(CONSULTA_LOTE)) {
                DOMSignContext dsc = new DOMSignContext(privateKey, document.getElementsByTagName(CONSULTA_LOTE).item(0));
                XMLSignature signature = fac.newXMLSignature(si, ki);
                signature.sign(dsc);
                ((EsConsultarLoteRpsEnvio) objJaxb).setConteudoXml(XMLHelper.nodeToString(document));
            }
            else if (tipo.equals(CANCELAR_NFSE)) {
                DOMSignContext dsc = new DOMSignContext(privateKey, document.getElementsByTagName(CANCELAR_NFSE).item(0));
                XMLSignature signature = fac.newXMLSignature(si, ki);
                signature.sign(dsc);
                ((EsCancelarNfseEnvio) objJaxb).setConteudoXml(XMLHelper.nodeToString(document));
            }
            else if (tipo.equals(CONSULTAR_NFSE_RPS)) {
                // The signature is inserted before the serialization below, so the stored element
                // text contains its own Signature child.
                DOMSignContext dsc = new DOMSignContext(privateKey, document.getElementsByTagName(CONSULTAR_NFSE_RPS).item(0));
                XMLSignature signature = fac.newXMLSignature(si, ki);
                signature.sign(dsc);
                ((EsConsultarNfsePorRpsEnvio) objJaxb).setConteudoXml(XMLHelper.nodeToString(document.getElementsByTagName(CONSULTAR_NFSE_RPS).item(0)));

            }
            else if (tipo.equals(CONSULTAR_NFSE)) {
                DOMSignContext dsc = new DOMSignContext(privateKey, document.getElementsByTagName(CONSULTAR_NFSE).item(0));
                XMLSignature signature = fac.newXMLSignature(si, ki);
                signature.sign(dsc);
                ((EsConsultarNfseEnvio) objJaxb).setConteudoXml(XMLHelper.nodeToString(document));
            }

        }
        catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | SAXException | ParserConfigurationException | TransformerException | MarshalException | XMLSignatureException e) {
            // Signing and parsing failures are logged only at debug level before being wrapped, so
            // the caller's own logging is what records them at error level.
            logger.debug("Ocorreu um erro ao assinar o XML da requisição", e);
            throw new AssinaturaXmlEmissorNfseException(e);
        }
    }


}
