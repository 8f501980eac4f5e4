/*
 * Signs NF-e XML messages with XML-DSig: a batch of NFe documents, a cancellation, an invalidation
 * of numbers and a batch of events. Each public method casts its Object argument to the matching
 * JAXB type and hands it to a private routine. That routine builds a DOM document, loads the
 * certificate with the inherited loadCertificates, removes the root's xmlns:ns2 declaration and
 * calls assinarNFe once for each element it signs. The signed DOM is unmarshalled into a new JAXB
 * object and serialized through outputXmlNfe, which removes line breaks and rewrites namespace
 * prefixes. Any checked failure along the way is logged and rethrown as AssinarXMLException.
 */
package br.com.velvonor.emissordoc.infraestrutura.assinadores;

import br.com.velvonor.emissordoc.aplicacao.exceptions.AssinarXMLException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.CertificadoInvalidoException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NullPrivateKeyEntryException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.QrCodeException;
import br.com.velvonor.emissordoc.aplicacao.helpers.ConstrutorJaxbHelper;
import br.com.velvonor.emissordoc.aplicacao.interfaces.ICertificadoDigitalDocumentoFiscal;
import br.com.velvonor.emissordoc.dominio.modelo.compartilhado.cartacorrecao.TEnvEvento;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TCancNFe;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TEnviNFe;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TInutNFe;

import com.google.common.collect.Lists;

import java.io.IOException;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Uses the inherited members log, privateKey and keyInfo, and the inherited helpers
 * signatureFactory and loadCertificates. The key and KeyInfo are read from instance fields, not
 * from loadCertificates' return value.
 */
public class AssinadorNfe extends AbstractAssinador {

	/**
	 * Local names searched with getElementsByTagName. NFE and EVENTO name the elements that
	 * receive the Signature, and the inf* names are the signed elements that carry Id.
	 */
	private static final String NFE = "NFe";
	private static final String INF_NFE = "infNFe";
	private static final String INF_INUT = "infInut";
	private static final String INF_CANC = "infCanc";
	private static final String EVENTO = "evento";
	private static final String INF_EVENTO = "infEvento";

	@Override
	public <T> T assinarEnvioDocumento(Object enviNFe, ICertificadoDigitalDocumentoFiscal certificado, String uf) throws AssinarXMLException, NoCertificateException, CertificadoInvalidoException, QrCodeException {
		// Unchecked casts: a wrong argument type fails here with ClassCastException, and a caller
		// expecting a type other than TEnviNFe fails where it assigns the result.
		return (T) assinarEnviNFe((TEnviNFe) enviNFe, certificado);
	}

	@Override
	public <T> T assinarCancelamento(Object elementoRaiz, ICertificadoDigitalDocumentoFiscal certificado) throws AssinarXMLException, NoCertificateException, CertificadoInvalidoException {
		return (T) assinarCancNFe((TCancNFe) elementoRaiz, certificado);
	}

	@Override
	public <T> T assinarInutilizacao(Object elementoRaiz, ICertificadoDigitalDocumentoFiscal certificado) throws AssinarXMLException, NoCertificateException, CertificadoInvalidoException {
		return (T) assinarInutNFe((TInutNFe) elementoRaiz, certificado);
	}

	@Override
	public String assinarEvento(Object envEvento, ICertificadoDigitalDocumentoFiscal certificado) throws AssinarXMLException, NoCertificateException, CertificadoInvalidoException {
		// Unlike the other three operations, this one returns the signed XML text instead of an
		// object.
		return assinarTEnviEvento((TEnvEvento) envEvento, certificado);
	}

	/**
	 * Signs every NFe in the batch and returns a newly unmarshalled TEnviNFe, not the argument,
	 * filled with the whole signed XML and each NFe's own signed XML.
	 */
	private TEnviNFe assinarEnviNFe(TEnviNFe enviNFe, ICertificadoDigitalDocumentoFiscal certificado) throws AssinarXMLException, NoCertificateException, CertificadoInvalidoException {

		try {

			// Receives each NFe's XML right after it is signed; its size bounds the second loop.
			List<String> xmlNfes = Lists.newArrayList();

			Document document = ConstrutorJaxbHelper.documentFactory(enviNFe);

			XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");

			ArrayList<Transform> transformList = signatureFactory(signatureFactory);

			// Must run before the signing loop, which passes the inherited privateKey and keyInfo
			// to assinarNFe.
			loadCertificates(certificado, certificado.getSenha(), signatureFactory);

			// The remaining "ns2:" prefixes are stripped from the serialized text later, in
			// replaceTagsNFe.
			document.getDocumentElement().removeAttribute("xmlns:ns2");

			// The NF-e namespace is set on each NFe before signing, so it is present in the DOM
			// when the digest is computed. Index i pairs the i-th NFe with the i-th infNFe inside
			// assinarNFe.
			for (int i = 0; i < document.getDocumentElement().getElementsByTagName(NFE).getLength(); i++) {
				((Element) document.getDocumentElement().getElementsByTagName(NFE).item(i)).setAttribute("xmlns", "http://www.portalfiscal.inf.br/nfe");
				assinarNFe(signatureFactory, transformList, privateKey, keyInfo, document, i, INF_NFE);
				xmlNfes.add(outputXmlNfe(document.getDocumentElement().getElementsByTagName(NFE).item(i)));
			}

			// Unmarshalling the signed DOM yields an object that includes the inserted Signature
			// elements, which the original argument lacks.
			Unmarshaller unmarshaller = JAXBContext.newInstance(TEnviNFe.class).createUnmarshaller();
			enviNFe = unmarshaller.unmarshal(document, TEnviNFe.class).getValue();
			enviNFe.setConteudoXml(outputXmlNfe(document));

			// Assumes the unmarshalled NFe list has the same count and order as the NFe elements
			// in the DOM. With a batch of 3, indexes 0 to 2 each get the XML of the matching DOM
			// element.
			for (int i = 0; i < xmlNfes.size(); i++) {
				enviNFe.getNFe().get(i).setConteudoXml(outputXmlNfe(document.getDocumentElement().getElementsByTagName(NFE).item(i)));
			}

			log.info(new StringBuilder().append("enviNFe.xml com Id [").append(enviNFe.getIdLote()).append("] assinado com sucesso").toString());

		} catch (IOException e) {
			// Each group of checked failures gets its own log message and is wrapped in
			// AssinarXMLException. NoCertificateException and CertificadoInvalidoException are not
			// caught and propagate as declared.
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

		return enviNFe;
	}

	/**
	 * Applies a single signature to the infCanc element at index 0. The Signature goes under the
	 * document's first child.
	 */
	private TCancNFe assinarCancNFe(TCancNFe cancNFe, ICertificadoDigitalDocumentoFiscal certificado) throws AssinarXMLException, NoCertificateException, CertificadoInvalidoException {

		try {

			Document document = ConstrutorJaxbHelper.documentFactory(cancNFe);

			XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");

			ArrayList<Transform> transformList = signatureFactory(signatureFactory);

			loadCertificates(certificado, certificado.getSenha(), signatureFactory);

			document.getDocumentElement().removeAttribute("xmlns:ns2");

			// Index 0, because the message holds one infCanc.
			assinarNFe(signatureFactory, transformList, privateKey, keyInfo, document, 0, INF_CANC);

			Unmarshaller unmarshaller = JAXBContext.newInstance(TCancNFe.class).createUnmarshaller();
			cancNFe = unmarshaller.unmarshal(document, TCancNFe.class).getValue();
			cancNFe.setConteudoXml(outputXmlNfe(document));

			log.info(new StringBuilder().append("cancNFe.xml com Id [").append(cancNFe.getInfCanc().getId()).append("] assinado com sucesso").toString());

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

		return cancNFe;
	}

	/**
	 * Same flow as the cancellation, but it signs the single infInut element.
	 */
	private TInutNFe assinarInutNFe(TInutNFe inutNFe, ICertificadoDigitalDocumentoFiscal certificado) throws AssinarXMLException, NoCertificateException, CertificadoInvalidoException {

		try {

			Document document = ConstrutorJaxbHelper.documentFactory(inutNFe);

			XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");

			ArrayList<Transform> transformList = signatureFactory(signatureFactory);

			loadCertificates(certificado, certificado.getSenha(), signatureFactory);

			document.getDocumentElement().removeAttribute("xmlns:ns2");

			// Index 0, because the message holds one infInut.
			assinarNFe(signatureFactory, transformList, privateKey, keyInfo, document, 0, INF_INUT);

			Unmarshaller unmarshaller = JAXBContext.newInstance(TInutNFe.class).createUnmarshaller();
			inutNFe = unmarshaller.unmarshal(document, TInutNFe.class).getValue();
			inutNFe.setConteudoXml(outputXmlNfe(document));

			log.info(new StringBuilder().append("inutNFe.xml com Id (").append(inutNFe.getInfInut().getId()).append(") assinado com sucesso").toString());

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

		return inutNFe;
	}

	/**
	 * Signs each evento in the batch and returns the whole signed document as text.
	 */
	private String assinarTEnviEvento(TEnvEvento envEvento, ICertificadoDigitalDocumentoFiscal certificado) throws AssinarXMLException, NoCertificateException, CertificadoInvalidoException {

		try {

			List<String> xmlNfes = Lists.newArrayList();

			Document document = ConstrutorJaxbHelper.documentFactory(envEvento);

			XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");

			ArrayList<Transform> transformList = signatureFactory(signatureFactory);

			loadCertificates(certificado, certificado.getSenha(), signatureFactory);

			document.getDocumentElement().removeAttribute("xmlns:ns2");

			// Each evento gets the NF-e namespace before signing, and index i pairs it with the
			// i-th infEvento.
			for (int i = 0; i < document.getDocumentElement().getElementsByTagName(EVENTO).getLength(); i++) {
				((Element) document.getDocumentElement().getElementsByTagName(EVENTO).item(i)).setAttribute("xmlns", "http://www.portalfiscal.inf.br/nfe");
				assinarNFe(signatureFactory, transformList, privateKey, keyInfo, document, i, INF_EVENTO);
				xmlNfes.add(outputXmlNfe(document.getDocumentElement().getElementsByTagName(EVENTO).item(i)));
			}

			Unmarshaller unmarshaller = JAXBContext.newInstance(TEnvEvento.class).createUnmarshaller();
			// The unmarshalled object serves only to read idLote for the log line. The returned
			// text comes straight from the DOM.
			envEvento = unmarshaller.unmarshal(document, TEnvEvento.class).getValue();

			log.info(new StringBuilder().append("Evento com Id [").append(envEvento.getIdLote()).append("] assinado com sucesso").toString());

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
	 * Builds and inserts one enveloped signature into document, changing it in place. The searches
	 * are document-wide, so indexNFe picks the n-th element with that name anywhere in the tree.
	 */
	private static void assinarNFe(XMLSignatureFactory fac, ArrayList<Transform> transformList, PrivateKey privateKey, KeyInfo ki, Document document, int indexNFe, String tipoMensagem) throws
			NoSuchAlgorithmException,
			InvalidAlgorithmParameterException, MarshalException, XMLSignatureException {

		NodeList elements = document.getElementsByTagName(tipoMensagem);
		Element el = (Element) elements.item(indexNFe);

		// Sem Id no elemento pedido, assina o infEvento de mesmo índice
		String id = el.getAttribute("Id");
		// DOM getAttribute returns an empty string, not null, when the attribute is absent, so
		// this branch is taken when Id is missing.
		if (id != null && id.isEmpty()) {
			elements = document.getElementsByTagName(INF_EVENTO);
			el = (Element) elements.item(indexNFe);
			id = el.getAttribute("Id");
		}

		// Registers Id as an XML ID so the "#id" reference can be resolved during signing. Without
		// it, dereferencing the URI fails.
		el.setIdAttribute("Id", true);

		// Same-document reference: Id "A1" gives URI "#A1", digested with SHA-1 after the
		// transforms built by signatureFactory.
		Reference ref = fac.newReference(new StringBuilder().append("#").append(id).toString(),
				fac.newDigestMethod("http://www.w3.org/2000/09/xmldsig#sha1", null),
				transformList, null, null);

		// Uses inclusive canonical XML 1.0 and RSA-SHA1 over the single reference.
		SignedInfo si = fac.newSignedInfo(
				fac.newCanonicalizationMethod("http://www.w3.org/TR/2001/REC-xml-c14n-20010315",
						(C14NMethodParameterSpec) null),
				fac.newSignatureMethod("http://www.w3.org/2000/09/xmldsig#rsa-sha1", null),
				Collections.singletonList(ref));

		XMLSignature signature = fac.newXMLSignature(si, ki);

		// Chooses where the Signature element is appended as last child: the i-th NFe for infNFe,
		// the i-th evento for infEvento, and otherwise the document's first child.
		DOMSignContext dsc;
		if (tipoMensagem.equals(INF_NFE)) {
			dsc = new DOMSignContext(
					privateKey, document.getDocumentElement().getElementsByTagName(NFE).item(indexNFe));
		} else if (tipoMensagem.equals(INF_EVENTO)) {
			dsc = new DOMSignContext(
					privateKey, document.getDocumentElement().getElementsByTagName(EVENTO).item(indexNFe));
		} else {
			dsc = new DOMSignContext(
					privateKey, document.getFirstChild());
		}

		// Computes the digest and signature value and inserts the Signature node, so later
		// searches and serialization see it.
		signature.sign(dsc);
	}

	/**
	 * Serializes any node, whether the whole document or a single NFe or evento, and then applies
	 * the text rewrites.
	 */
	private static String outputXmlNfe(Node document) throws TransformerException {
		String xml = ConstrutorJaxbHelper.outputXml(document);
		return replaceTagsNFe(xml);
	}

	private static String replaceTagsNFe(String xml) {
		// replaceAll treats "\n" as a regex but only removes newlines. The "ns2:" removal is
		// literal and applies anywhere in the text. Only an attribute-less start tag gets a
		// namespace: "<ns2:NFe>" becomes "<NFe>" and then "<NFe xmlns=...>", while "<NFe
		// xmlns=...>" stays unchanged.
		xml = xml.replaceAll("\n", "").replace("ns2:", "").replace("<NFe>", "<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">");
		// Matches only evento start tags followed by a space, meaning tags written with
		// attributes, and inserts the namespace as the first attribute.
		xml = xml.replace("<evento ", "<evento xmlns=\"http://www.portalfiscal.inf.br/nfe\" ");
		return xml;
	}

}
