/*
 * Turns MDF-e JAXB objects into XML text, optionally with an XML signature. Each public method
 * marshals its object into a DOM Document through the inherited documentFactory, edits the tree,
 * signs one element when asked, and serializes the result. The two manifest methods first add a
 * qrCodMDFe element, holding a QR code from ManifestoService, to infMDFeSupl; event signing skips
 * that step. Every signing path loads the certificate with its password before signing, because
 * the private signing method then reads the inherited privateKey and keyInfo. All output passes
 * through replaceTagsMdfe, which drops the ns2 prefix and newlines and writes the MDF-e default
 * namespace on the MDFe and evento tags.
 */
package br.com.velvonor.ecf.aplicacao.mdfe;

import br.com.velvonor.ecf.aplicacao.nfe.AbstractAssinador;
import br.com.velvonor.ecf.aplicacao.services.ManifestoService;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.ObjectFactory;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TEnviMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TEvento;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TProtMDFe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigital;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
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
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AssinadorMDFe extends AbstractAssinador {
	/**
	 * Tag names passed to getElementsByTagName: MDFE selects the manifest subtree to output, while
	 * INF_MDFE and INF_EVENTO name the element that gets signed.
	 */
	private static final String MDFE = "MDFe";
	private static final String INF_MDFE = "infMDFe";
	private static final String EVENTO = "eventoMDFe";
	private static final String INF_EVENTO = "infEvento";

	private static Logger log = Logger.getLogger(AssinadorMDFe.class);

	/**
	 * Clears any signature, then sets the infProt Id to "ID" plus the protocol number, so nProt
	 * 12345 gives "ID12345", before converting through the inherited JAXB-to-string helper.
	 */
	public String getTProtMDFeXml(TProtMDFe tProtMDFe) throws IOException, ParserConfigurationException, JAXBException, Exception {
		tProtMDFe.setSignature(null);
		tProtMDFe.getInfProt().setId(new StringBuilder("ID").append(tProtMDFe.getInfProt().getNProt()).toString());
		return converterJaxbToString(tProtMDFe);
	}

	/**
	 * Wraps enviMDFe in its JAXB root element from ObjectFactory so it can be marshalled as a
	 * whole lot, and stores the resulting XML in enviMDFe's conteudoXml before returning that same
	 * object.
	 */
	public TEnviMDFe assinarEnviMDFe(Manifesto manifesto, TEnviMDFe enviMDFe, CertificadoDigital certificado, String senha, boolean assinarXml) throws Exception {
		Document document = documentFactory(new ObjectFactory().createEnviMDFe(enviMDFe).getValue());
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		ArrayList<Transform> transformList = signatureFactory(fac);
		loadCertificates(certificado, senha, fac);

		// JAXB declares the ns2 prefix on the root; the declaration is removed here, and
		// replaceTagsMdfe later strips the matching "ns2:" prefixes from the text.
		document.getDocumentElement().removeAttribute("xmlns:ns2");

		final Element element = document.getDocumentElement();
		// The marshalled XML must already contain an infMDFeSupl element, because item(0) below
		// returns null when none exists.
		final NodeList elementsByTagName = element.getElementsByTagName("infMDFeSupl");

		// The QR code content is built from the manifest's access key and the code of its
		// environment.
		String createdQrCode = new ManifestoService().createQrCode(manifesto.getNumeroChaveAcesso(), manifesto.getAmbiente().getCodigo());
		// A CDATA section keeps characters such as '&' in the QR code text from being escaped as
		// entities.
		final CDATASection cdata = document.createCDATASection(createdQrCode);

		final Element qrCodeElement = document.createElement("qrCodMDFe");

		qrCodeElement.appendChild(cdata);
		elementsByTagName.item(0).appendChild(qrCodeElement);

		if (assinarXml) {
			// Callers always pass index 0, so the first infMDFe in the document is the one signed.
			assinarMDFe(fac, transformList, privateKey, keyInfo, document, 0, INF_MDFE);
			enviMDFe.setConteudoXml(outputXmlMdfe(document.getDocumentElement().getElementsByTagName(MDFE).item(0)));
		}

		enviMDFe.setConteudoXml(outputXmlMdfe(document));
		log.info(new StringBuilder("enviMDFe.xml com Id [").append(enviMDFe.getIdLote()).append("] assinado com sucesso").toString());

		return enviMDFe;
	}

	/**
	 * Runs the same QR-code, signing and output steps as assinarEnviMDFe, but on a bare TMDFe with
	 * no lot wrapper; the log line uses the infMDFe Id instead of a lot Id.
	 */
	public TMDFe assinarMDFe(Manifesto manifesto, TMDFe MDFe, CertificadoDigital certificado, String senha, boolean assinarXml) throws Exception {
		Document document = documentFactory(MDFe);
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		ArrayList<Transform> transformList = signatureFactory(fac);
		loadCertificates(certificado, senha, fac);

		document.getDocumentElement().removeAttribute("xmlns:ns2");

		final Element element = document.getDocumentElement();
		final NodeList elementsByTagName = element.getElementsByTagName("infMDFeSupl");

		String createdQrCode = new ManifestoService().createQrCode(manifesto.getNumeroChaveAcesso(), manifesto.getAmbiente().getCodigo());
		final CDATASection cdata = document.createCDATASection(createdQrCode);

		final Element qrCodeElement = document.createElement("qrCodMDFe");

		qrCodeElement.appendChild(cdata);
		elementsByTagName.item(0).appendChild(qrCodeElement);

		if (assinarXml) {
			assinarMDFe(fac, transformList, privateKey, keyInfo, document, 0, INF_MDFE);
			MDFe.setConteudoXml(outputXmlMdfe(document.getDocumentElement().getElementsByTagName(MDFE).item(0)));
		}

		MDFe.setConteudoXml(outputXmlMdfe(document));
		log.info(new StringBuilder("enviMDFe.xml com Id [").append(MDFe.getInfMDFe().getId()).append("] assinado com sucesso").toString());

		return MDFe;
	}

	/**
	 * Wraps the modal in the root element from createModalRodoviario so JAXB can marshal it on its
	 * own, and returns the serialized, tag-cleaned XML.
	 */
	public String getXmlModalRodoviario(TMDFe.InfMDFe.InfModal enviMDFe) throws Exception {
		Document document = documentFactory(new ObjectFactory().createModalRodoviario(enviMDFe).getValue());

		JAXBContext jaxbContext = JAXBContext.newInstance(TMDFe.InfMDFe.InfModal.class);
		Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		enviMDFe = jaxbUnmarshaller.unmarshal(document, TMDFe.InfMDFe.InfModal.class).getValue();

		return outputXmlMdfe(document);
	}
	
	/**
	 * Adds no QR code. When assinar is true it signs infEvento, then unmarshals the document back
	 * into a TEvento to read the infEvento Id for the log line, and returns the document as text.
	 */
	public String assinarEnviEvento(TEvento envEvento, CertificadoDigital certificado, String senha, boolean assinar) throws Exception {
		Document document = documentFactory(envEvento);
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		ArrayList<Transform> transformList = signatureFactory(fac);
		loadCertificates(certificado, senha, fac);

		document.getDocumentElement().removeAttribute("xmlns:ns2");

		if (assinar) {
			assinarMDFe(fac, transformList, privateKey, keyInfo, document, 0, INF_EVENTO);
		}

		JAXBContext jaxbContext = JAXBContext.newInstance(TEvento.class);
		Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		envEvento = jaxbUnmarshaller.unmarshal(document, TEvento.class).getValue();
		log.info(new StringBuilder("Evento com Id [").append(envEvento.getInfEvento().getId()).append("] assinado com sucesso").toString());
		
		return outputXmlMdfe(document);
	}

	/**
	 * Takes any Node, so a single element subtree such as MDFe can be written out as well as a
	 * whole Document.
	 */
	private String outputXmlMdfe(final Node document) throws TransformerException, IOException {
		final String xml = outputXml(document);
		return replaceTagsMdfe(xml);
	}

	/**
	 * The order matters: "ns2:" is removed first so that "<ns2:MDFe>" becomes "<MDFe>" and then
	 * gets the default namespace. Only an MDFe tag with no attributes matches, while "<evento "
	 * with its trailing space matches only an evento tag that has attributes.
	 */
	private static String replaceTagsMdfe(String xml) {
		xml = xml.replaceAll("\n", "");
		xml = xml.replace("ns2:", "").replace("<MDFe>", "<MDFe xmlns=\"http://www.portalfiscal.inf.br/mdfe\">");
		xml = xml.replace("<evento ", "<evento xmlns=\"http://www.portalfiscal.inf.br/mdfe\" ");
		return xml;
	}

	private void assinarMDFe(XMLSignatureFactory fac, ArrayList<Transform> transformList, PrivateKey privateKey, KeyInfo ki, Document document, int indexMDFe, String tipoMensagem) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, MarshalException, XMLSignatureException {
		final NodeList elements = document.getElementsByTagName(tipoMensagem);
		final Element el = (Element) elements.item(indexMDFe);
		final String id = el.getAttribute("Id");
		// Marks Id as an ID-type attribute, so the "#id" URI in the reference below resolves to
		// this element during signing.
		el.setIdAttribute("Id", true);

		// The reference points at the element through "#" plus its Id, digests it with SHA-1, and
		// applies the transforms built by the inherited signatureFactory.
		final Reference ref = fac.newReference("#" + id, fac.newDigestMethod(DigestMethod.SHA1, null), transformList, null, null);
		// SignedInfo uses inclusive canonicalization and RSA-SHA1 over the single reference.
		final SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null), fac.newSignatureMethod(SignatureMethod.RSA_SHA1, null), Collections.singletonList(ref));
		final XMLSignature signature = fac.newXMLSignature(si, ki);
		DOMSignContext dsc;

		// Insere a assinatura no local correto
		if (tipoMensagem.equals(INF_MDFE)) {
			// For a manifest, the Signature is added as the last child of infMDFe's parent, next
			// to infMDFe.
			dsc = new DOMSignContext(privateKey, el.getParentNode());
		} else {
			// For an event, the Signature is added under the document's first child, which is the
			// root element.
			dsc = new DOMSignContext(privateKey, document.getFirstChild());
		}
		signature.sign(dsc);
	}

}
