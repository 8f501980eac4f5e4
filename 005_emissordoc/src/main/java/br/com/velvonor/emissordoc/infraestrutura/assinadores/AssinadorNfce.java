/*
 * Signs NFC-e XML messages: the batch send, cancellation, inutilization and event batch. Each
 * public method casts its argument to the expected JAXB type and delegates to a private flow. Each
 * flow marshals the object to DOM, builds the signature factory and transforms, and calls
 * `loadCertificates`, which fills the inherited `privateKey` and `keyInfo`. It then strips the ns2
 * declaration, signs one or more elements through `assinarNFe`, unmarshals the signed DOM back
 * into objects, and serializes through `outputXmlNfe`. For the batch send, the QR code and
 * consumer URL are computed after signing from each note's digest value and written into both the
 * objects and the DOM.
 */
package br.com.velvonor.emissordoc.infraestrutura.assinadores;

import br.com.velvonor.emissordoc.aplicacao.exceptions.AssinarXMLException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.CertificadoInvalidoException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NullPrivateKeyEntryException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.QrCodeException;
import br.com.velvonor.emissordoc.aplicacao.helpers.ConstrutorJaxbHelper;
import br.com.velvonor.emissordoc.aplicacao.helpers.QrCodeHelper;
import br.com.velvonor.emissordoc.aplicacao.interfaces.ICertificadoDigitalDocumentoFiscal;
import br.com.velvonor.emissordoc.dominio.modelo.compartilhado.cartacorrecao.TEnvEvento;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TCancNFe;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TEnviNFe;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TInutNFe;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe;

import com.google.common.collect.Lists;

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

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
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
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AssinadorNfce extends AbstractAssinador {

    /**
     * Local names matched with `getElementsByTagName`. `NFE` and `EVENTO` are the parents that
     * receive a `Signature`, while the `INF_*` names are the signed elements that carry the `Id`
     * attribute.
     */
    private static final String NFE = "NFe";
    private static final String INF_NFE = "infNFe";

    private static final String INF_INUT = "infInut";
    private static final String INF_CANC = "infCanc";
    private static final String EVENTO = "evento";
    private static final String INF_EVENTO = "infEvento";



    /**
     * The argument must be a `TEnviNFe`, otherwise a `ClassCastException` is thrown. The returned
     * signed object is cast unchecked to whatever `T` the caller expects.
     */
    @Override
    public <T> T assinarEnvioDocumento(Object elementoRaiz, ICertificadoDigitalDocumentoFiscal certificado, String uf) throws AssinarXMLException, NoCertificateException, CertificadoInvalidoException, QrCodeException {
        return (T) assinarEnviNFCe((TEnviNFe) elementoRaiz, certificado, uf);
    }

    /**
     * Unlike the other entry points, this returns the serialized signed XML rather than an object.
     */
    @Override
    public String assinarEvento(Object envEvento, ICertificadoDigitalDocumentoFiscal certificado)
            throws AssinarXMLException, NoCertificateException, CertificadoInvalidoException {
        return assinarTEnviEvento((TEnvEvento) envEvento, certificado);
    }

    @Override
    public <T> T assinarInutilizacao(Object elementoRaiz, ICertificadoDigitalDocumentoFiscal certificado) throws AssinarXMLException, NoCertificateException, CertificadoInvalidoException {
        return (T) assinarInutNFe((TInutNFe) elementoRaiz, certificado);
    }

    @Override
    public <T> T assinarCancelamento(Object elementoRaiz, ICertificadoDigitalDocumentoFiscal certificado) throws AssinarXMLException, NoCertificateException, CertificadoInvalidoException {
        return (T) assinarCancNFe((TCancNFe) elementoRaiz, certificado);
    }

    /**
     * Signs every `NFe` in the batch, then builds each note's QR code from its signed digest. The
     * result is a fresh `TEnviNFe` unmarshalled from the signed DOM, with per-note and whole-batch
     * XML text set.
     */
    private TEnviNFe assinarEnviNFCe(TEnviNFe enviNFe, ICertificadoDigitalDocumentoFiscal certificado, String uf)
            throws AssinarXMLException, NoCertificateException, CertificadoInvalidoException, QrCodeException {

        try {
            // Collects one serialized string per signed note; its size later drives how many notes
            // get a QR code.
            List<String> xmlNfes = Lists.newArrayList();
            Document document = ConstrutorJaxbHelper.documentFactory(enviNFe);

            XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");

            ArrayList<Transform> transformList = signatureFactory(signatureFactory);

            // Must run before `assinarNFe`, because the `privateKey` and `keyInfo` passed there
            // are the fields this call sets.
            loadCertificates(certificado, certificado.getSenha(), signatureFactory);

            // removendo o namespace ns2 do elemento raiz
            document.getDocumentElement().removeAttribute("xmlns:ns2");

            // Em caso de EnviNFCe, deverá ter varias tag Nfes

            // Cada NFe recebe o namespace padrão e é assinada individualmente
            for (int i = 0; i < document.getDocumentElement().getElementsByTagName(NFE).getLength(); i++) {

                ((Element) document.getDocumentElement().getElementsByTagName(NFE).item(i)).setAttribute("xmlns", "http://www.portalfiscal.inf.br/nfe");

                // Signs the i-th `infNFe`; the `Signature` is appended inside the i-th `NFe`, so
                // the i-th `infNFe` and the i-th `NFe` must correspond.
                assinarNFe(signatureFactory, transformList, privateKey, keyInfo, document, i, INF_NFE);

                // The serialized note already contains its `Signature`; the list keeps the count
                // for the second loop.
                xmlNfes.add(outputXmlNfe(document.getDocumentElement().getElementsByTagName(NFE).item(i)));

            }

            // Unmarshalling the signed DOM yields objects that include the `Signature`, whose
            // digest value the QR code needs.
            Unmarshaller unmarshaller = JAXBContext.newInstance(TEnviNFe.class).createUnmarshaller();
            enviNFe = unmarshaller.unmarshal(document, TEnviNFe.class).getValue();

            for (int i = 0; i < xmlNfes.size(); i++) {
                // Para base 64 e gerar o qrcode
                byte[] base64 = Base64.encodeBase64(enviNFe.getNFe().get(i).getSignature().getSignedInfo().getReference().getDigestValue());

                // Base64 output is ASCII, so decoding it as ISO-8859-1 gives the same text as any
                // ASCII-compatible charset.
                String digestValue = new String(base64, StandardCharsets.ISO_8859_1);

                Element element = document.getDocumentElement();
                // The i-th `infNFeSupl` is assumed to belong to the i-th note, matching the index
                // used on the object list.
                NodeList elementsByTagName = element.getElementsByTagName("infNFeSupl");

                // Both URLs depend on note data, the certificate and the UF. The key URL only
                // needs the environment type from `ide` and the UF.
                String urlQrCode = QrCodeHelper.urlQrCode(enviNFe.getNFe().get(i), certificado, digestValue, uf);
                String urlChave = QrCodeHelper.getUrlChaveNotaFiscalConsumidor(enviNFe.getNFe().get(i).getInfNFe().getIde().getTpAmb(), uf);

                enviNFe.getNFe().get(i).getInfNFeSupl().setUrlChave(urlChave);
                enviNFe.getNFe().get(i).getInfNFeSupl().setQrCode(urlQrCode);

                CDATASection cdata = document.createCDATASection(urlQrCode);

                Element p = document.createElement("qrCode");
                p.appendChild(cdata);
                // The values are added to the DOM as CDATA, so characters such as `&` in the URL
                // are kept unescaped in the output.
                elementsByTagName.item(i).appendChild(p);

                CDATASection cdata2 = document.createCDATASection(urlChave);
                Element p2 = document.createElement("urlChave");
                p2.appendChild(cdata2);

                elementsByTagName.item(i).appendChild(p2);

                // Clears the ns2 declaration again before this note is serialized on the next
                // line.
                document.getDocumentElement().removeAttribute("xmlns:ns2");

                // Overwrites the per-note XML with a version that now includes `qrCode` and
                // `urlChave`; the text built in the first loop is not reused.
                enviNFe.getNFe().get(i).setConteudoXml(outputXmlNfe(document.getDocumentElement().getElementsByTagName(NFE).item(i)));
            }

            // Whole-batch XML, taken after all QR codes have been added to the DOM.
            enviNFe.setConteudoXml(outputXmlNfe(document));

            log.info("enviNFe.xml com Id [" + enviNFe.getIdLote() + "] assinado com sucesso");

            return enviNFe;

        } catch (IOException e) {
            log.error("Ocorreu um erro ao assinar o XML, manipulando arquivos (provavelmente o certificado digital ou o jks)", e);
            // Every checked failure becomes `AssinarXMLException`. `NoCertificateException` and
            // `CertificadoInvalidoException` are not caught and reach the caller unchanged.
            throw new AssinarXMLException(e);
        } catch (ParserConfigurationException | JAXBException | TransformerException | SAXException | MarshalException e) {
            log.error("Ocorreu um erro ao assinar o XML. O erro ocorre ao transformar os dados seja de classes java para xml ou vice-versa", e);
            throw new AssinarXMLException(e);
        } catch (InvalidAlgorithmParameterException | XMLSignatureException e) {
            log.error("Ocorreu um erro ao assinar o XML, ao gerar as criptografias de assinatura", e);
            throw new AssinarXMLException(e);
        } catch (KeyStoreException | NoSuchAlgorithmException | NullPrivateKeyEntryException | UnrecoverableEntryException | CertificateException e) {
            log.error("Ocorreu um erro ao assinar o XML, ao manipular o certificado digital", e);
            throw new AssinarXMLException(e);
        }

    }


    /**
     * Single signature: index 0 of `infCanc`. Because `infCanc` is neither `infNFe` nor
     * `infEvento`, `assinarNFe` appends the `Signature` under the document's first child.
     */
    private TCancNFe assinarCancNFe(TCancNFe cancNFe, ICertificadoDigitalDocumentoFiscal certificado)
            throws AssinarXMLException, NoCertificateException, CertificadoInvalidoException {

        try {
            Document document = ConstrutorJaxbHelper.documentFactory(cancNFe);

            XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");

            ArrayList<Transform> transformList = signatureFactory(signatureFactory);

            loadCertificates(certificado, certificado.getSenha(), signatureFactory);

            // Must happen before signing: a namespace declaration changed after signing would
            // alter the canonical form and break the digest.
            document.getDocumentElement().removeAttribute("xmlns:ns2");

            assinarNFe(signatureFactory, transformList, privateKey, keyInfo, document, 0, INF_CANC);

            // The returned object is rebuilt from the signed DOM, not the caller's instance, so it
            // carries the `Signature`.
            Unmarshaller unmarshaller = JAXBContext.newInstance(TCancNFe.class).createUnmarshaller();
            cancNFe = unmarshaller.unmarshal(document, TCancNFe.class).getValue();
            cancNFe.setConteudoXml(outputXmlNfe(document));

            log.info("cancNFe.xml com Id [" + cancNFe.getInfCanc().getId() + "] assinado com sucesso");

            return cancNFe;

        } catch (IOException e) {
            log.error("Ocorreu um erro ao assinar o XML, manipulando arquivos (provavelmente o certificado digital ou o jks)", e);
            throw new AssinarXMLException(e);
        } catch (ParserConfigurationException | JAXBException | TransformerException | SAXException | MarshalException e) {
            log.error("Ocorreu um erro ao assinar o XML. O erro ocorre ao transformar os dados seja de classes java para xml ou vice-versa", e);
            throw new AssinarXMLException(e);
        } catch (InvalidAlgorithmParameterException | XMLSignatureException e) {
            log.error("Ocorreu um erro ao assinar o XML, ao gerar as criptografias de assinatura", e);
            throw new AssinarXMLException(e);
        } catch (KeyStoreException | NoSuchAlgorithmException | NullPrivateKeyEntryException | UnrecoverableEntryException | CertificateException e) {
            log.error("Ocorreu um erro ao assinar o XML, ao manipular o certificado digital", e);
            throw new AssinarXMLException(e);
        }

    }


    /**
     * Same single-signature flow as cancellation, applied to `infInut` at index 0.
     */
    private TInutNFe assinarInutNFe(TInutNFe inutNFe, ICertificadoDigitalDocumentoFiscal certificado)
            throws AssinarXMLException, NoCertificateException, CertificadoInvalidoException {

        try {
            Document document = ConstrutorJaxbHelper.documentFactory(inutNFe);

            XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");

            ArrayList<Transform> transformList = signatureFactory(signatureFactory);

            loadCertificates(certificado, certificado.getSenha(), signatureFactory);

            document.getDocumentElement().removeAttribute("xmlns:ns2");

            // Signs the first `infInut` and appends the `Signature` under the document's first
            // child.
            assinarNFe(signatureFactory, transformList, privateKey, keyInfo, document, 0, INF_INUT);

            Unmarshaller unmarshaller = JAXBContext.newInstance(TInutNFe.class).createUnmarshaller();
            inutNFe = unmarshaller.unmarshal(document, TInutNFe.class).getValue();

            inutNFe.setConteudoXml(outputXmlNfe(document));

            log.info("inutNFe.xml com Id (" + inutNFe.getInfInut().getId() + ") assinado com sucesso");

            return inutNFe;

        } catch (IOException e) {
            log.error("Ocorreu um erro ao assinar o XML, manipulando arquivos (provavelmente o certificado digital ou o jks)", e);
            throw new AssinarXMLException(e);
        } catch (ParserConfigurationException | JAXBException | TransformerException | SAXException | MarshalException e) {
            log.error("Ocorreu um erro ao assinar o XML. O erro ocorre ao transformar os dados seja de classes java para xml ou vice-versa", e);
            throw new AssinarXMLException(e);
        } catch (InvalidAlgorithmParameterException | XMLSignatureException e) {
            log.error("Ocorreu um erro ao assinar o XML, ao gerar as criptografias de assinatura", e);
            throw new AssinarXMLException(e);
        } catch (KeyStoreException | NoSuchAlgorithmException | NullPrivateKeyEntryException | UnrecoverableEntryException | CertificateException e) {
            log.error("Ocorreu um erro ao assinar o XML, ao manipular o certificado digital", e);
            throw new AssinarXMLException(e);
        }

    }



    /**
     * Signs each `evento` in the batch individually and returns the whole signed batch as XML
     * text.
     */
    private String assinarTEnviEvento(TEnvEvento envEvento, ICertificadoDigitalDocumentoFiscal certificado)
            throws AssinarXMLException, NoCertificateException, CertificadoInvalidoException {

        try {
            List<String> xmlNfes = Lists.newArrayList();
            Document document = ConstrutorJaxbHelper.documentFactory(envEvento);

            XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");

            ArrayList<Transform> transformList = signatureFactory(signatureFactory);

            loadCertificates(certificado, certificado.getSenha(), signatureFactory);

            // removendo o namespace ns2 do elemento raiz
            document.getDocumentElement().removeAttribute("xmlns:ns2");

            // Cada evento recebe o namespace padrão e é assinado individualmente
            for (int i = 0; i < document.getDocumentElement().getElementsByTagName(EVENTO).getLength(); i++) {

                ((Element) document.getDocumentElement().getElementsByTagName(EVENTO).item(i)).setAttribute("xmlns", "http://www.portalfiscal.inf.br/nfe");

                // Signs the i-th `infEvento`; the `Signature` is placed inside the i-th `evento`.
                assinarNFe(signatureFactory, transformList, privateKey, keyInfo, document, i, INF_EVENTO);

                xmlNfes.add(outputXmlNfe(document.getDocumentElement().getElementsByTagName(EVENTO).item(i)));

            }

            // The unmarshalled object is used only for the lot id in the log; the return value is
            // the DOM serialization.
            Unmarshaller unmarshaller = JAXBContext.newInstance(TEnvEvento.class).createUnmarshaller();
            envEvento = unmarshaller.unmarshal(document, TEnvEvento.class).getValue();

            log.info("Evento com Id [" + envEvento.getIdLote() + "] assinado com sucesso");

            // Serialization adds the default namespace to each `evento` start tag through
            // `replaceTagsNFe`.
            return outputXmlNfe(document);

        } catch (IOException e) {
            log.error("Ocorreu um erro ao assinar o XML, manipulando arquivos (provavelmente o certificado digital ou o jks)", e);
            throw new AssinarXMLException(e);
        } catch (ParserConfigurationException | JAXBException | TransformerException | SAXException | MarshalException e) {
            log.error("Ocorreu um erro ao assinar o XML. O erro ocorre ao transformar os dados seja de classes java para xml ou vice-versa", e);
            throw new AssinarXMLException(e);
        } catch (InvalidAlgorithmParameterException | XMLSignatureException e) {
            log.error("Ocorreu um erro ao assinar o XML, ao gerar as criptografias de assinatura", e);
            throw new AssinarXMLException(e);
        } catch (KeyStoreException | NoSuchAlgorithmException | NullPrivateKeyEntryException | UnrecoverableEntryException | CertificateException e) {
            log.error("Ocorreu um erro ao assinar o XML, ao manipular o certificado digital", e);
            throw new AssinarXMLException(e);
        }

    }


    /**
     * Creates one enveloped signature over the element named `tipoMensagem` at `indexNFe`. For
     * example, `infNFe` with Id `NFe35...` yields the reference URI `#NFe35...`, a SHA-1 digest
     * after the enveloped and C14N transforms, and an RSA-SHA1 `SignedInfo`. `DOMSignContext`
     * appends the resulting `Signature` as the last child of the chosen parent.
     */
    private static void assinarNFe(XMLSignatureFactory fac, ArrayList<Transform> transformList, PrivateKey privateKey, KeyInfo ki, Document document, int indexNFe, String tipoMensagem)
            throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, MarshalException, XMLSignatureException {

        // Searches the whole document, so the index counts across all elements with this name in
        // document order.
        NodeList elements = document.getElementsByTagName(tipoMensagem);
        Element el = (Element) elements.item(indexNFe);

        String id = el.getAttribute("Id");

        // DOM returns an empty string when the attribute is absent; in that case the element is
        // taken from `infEvento` at the same index instead.
        if (id != null && id.isEmpty()) {
            elements = document.getElementsByTagName(INF_EVENTO);
            el = (Element) elements.item(indexNFe);
            id = el.getAttribute("Id");
        }

        // Registers `Id` as an XML ID so the `#id` reference can be dereferenced while signing.
        el.setIdAttribute("Id", true);

        // Only the element with this Id is digested; content outside it can change after signing
        // without affecting the digest.
        Reference ref = fac.newReference("#" + id, fac.newDigestMethod("http://www.w3.org/2000/09/xmldsig#sha1", null), transformList, null, null);

        // `SignedInfo` is canonicalized with inclusive C14N without comments, and signed with
        // RSA-SHA1 using the private key.
        SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod("http://www.w3.org/TR/2001/REC-xml-c14n-20010315", (C14NMethodParameterSpec) null), fac.newSignatureMethod("http://www.w3.org/2000/09/xmldsig#rsa-sha1", null), Collections.singletonList(ref));

        XMLSignature signature = fac.newXMLSignature(si, ki);

        DOMSignContext dsc;

        // The parent is chosen by message type: the i-th `NFe`, the i-th `evento`, or, for
        // `infInut` and `infCanc`, the document's first child.
        if(tipoMensagem.equals(INF_NFE)){
            dsc = new DOMSignContext(privateKey, document.getDocumentElement().getElementsByTagName(NFE).item(indexNFe));
        }else{
            if(tipoMensagem.equals(INF_EVENTO)){
                dsc = new DOMSignContext(privateKey, document.getDocumentElement().getElementsByTagName(EVENTO).item(indexNFe));
            }else{
                // tipoMensagem => infInut ou infCanc
                dsc = new DOMSignContext(privateKey, document.getFirstChild());
            }
        }

        // Computes the digest and signature value and inserts the `Signature` element into the DOM
        // in place.
        signature.sign(dsc);

    }

    /**
     * Works for a whole `Document` or a single element node; the helper's output is then
     * normalized by `replaceTagsNFe`.
     */
    private static String outputXmlNfe(Node document) throws TransformerException {
        String xml = ConstrutorJaxbHelper.outputXml(document);
        return replaceTagsNFe(xml);
    }

    /**
     * Textual post-processing of the serialized XML.
     */
    private static String replaceTagsNFe(String xml) {
        xml = xml.replaceAll("\n", "").replace("ns2:", "")
                .replace("<NFe>", "<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">");
        xml = xml.replace("<evento ","<evento xmlns=\"http://www.portalfiscal.inf.br/nfe\" ");
        return xml;
    }
}
