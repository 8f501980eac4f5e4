/*
 * Signs CT-e XML messages with an XML digital signature: the transport document, inutilização
 * requests, cancellations and other events. Each signer follows one order: marshal the object to a
 * DOM, build the transforms, and load the certificate before this.privateKey and this.keyInfo are
 * read. It then drops the root's xmlns:ns2 attribute and signs through assinarCTe. The event and
 * inutilização signers read the signed DOM back into a new object, so callers must use the
 * returned instance. outputXmlCte and replaceTagsCte turn DOM nodes into single-line text carrying
 * the CT-e default namespace.
 */
package br.com.velvonor.ecf.aplicacao.cte;

import br.com.velvonor.ecf.aplicacao.nfe.AbstractAssinador;
import br.com.velvonor.ecf.aplicacao.viewmodel.cte.ConhecimentoTransporteViewModel;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.TCTe;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.TEvento;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.TInutCTe;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.cancelamento.TEventoCancelamento;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigital;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.TProtCTe;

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

public class AssinadorCte extends AbstractAssinador{	
	
	/**
	 * Tag of the document element inside a wrapping message, used to serialize just the signed
	 * CTe.
	 */
	private static final String CTE = "CTe";	
	
	private static final String INF_CTE = "infCte";
	
	private static final String INF_INUT = "infInut";
	
	/**
	 * Cancellations and generic events both look up this tag; assinarCTe falls back to infEvento
	 * when it carries no Id.
	 */
	private static final String EVENTO = "eventoCTe";
	
		
	/**
	 * Log4j logger for the success message written after each signing.
	 */
	private Logger log = Logger.getLogger(AssinadorCte.class);
	
	
	
	
	/**
	 * Produces protocol XML with no signature and an Id derived from the protocol number, e.g.
	 * nProt 123 gives Id ID123. The CT-e default namespace is then added to the protCTe start tag
	 * as text.
	 */
	public String getTProtCTeXml(TProtCTe tProtCTe) throws IOException, ParserConfigurationException, JAXBException, Exception {
				
		tProtCTe.setSignature(null);
		tProtCTe.getInfProt().setId("ID"+tProtCTe.getInfProt().getNProt());
		return converterJaxbToString(tProtCTe).replaceAll("<protCTe", "<protCTe xmlns=\"http://www.portalfiscal.inf.br/cte\"");		
	}
	
	public TInutCTe assinarInutCTe(TInutCTe inutCTe,CertificadoDigital certificado,String senha) throws Exception{
		
		Document document = documentFactory(inutCTe);
	
		XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");
		
		ArrayList<Transform> transformList = signatureFactory(signatureFactory);

		// Must come before this.privateKey and this.keyInfo are passed to assinarCTe below.
		loadCertificates(certificado, senha, signatureFactory);

		// Under inclusive canonicalization, namespace declarations inherited from the root would
		// otherwise enter the signed digest.
		document.getDocumentElement().removeAttribute("xmlns:ns2");
		
				
		assinarCTe(signatureFactory, transformList, this.privateKey, this.keyInfo, document, 0 , INF_INUT);
		
		Unmarshaller unmarshaller = JAXBContext.newInstance(TInutCTe.class).createUnmarshaller();
		
		// The signed DOM is read into a new TInutCTe, so the caller receives an object built from
		// the signed document, not the argument.
		inutCTe = unmarshaller.unmarshal(document, TInutCTe.class).getValue();
		
		inutCTe.setConteudoXml(outputXmlCte(document));
		
		log.info("inutCTe.xml com Id ("+ inutCTe.getInfInut().getId() + ") assinado com sucesso");
		
		return inutCTe;
		
	}
	
	
	public TEventoCancelamento assinarCancCTe(TEventoCancelamento cancCTe,CertificadoDigital certificado,String senha) throws Exception{
		
		Document document = documentFactory(cancCTe);
	
		XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");
		
		ArrayList<Transform> transformList = signatureFactory(signatureFactory);

		loadCertificates(certificado, senha, signatureFactory);

		document.getDocumentElement().removeAttribute("xmlns:ns2");
		
				
		// Cancellations are found by eventoCTe; if that element has no Id, assinarCTe signs
		// infEvento instead.
		assinarCTe(signatureFactory, transformList, this.privateKey, this.keyInfo, document, 0 , EVENTO);
		
		Unmarshaller unmarshaller = JAXBContext.newInstance(TEventoCancelamento.class).createUnmarshaller();
		
		cancCTe = unmarshaller.unmarshal(document, TEventoCancelamento.class).getValue();
		
		cancCTe.setConteudoXml(outputXmlCte(document));
		
		log.info("cancCTe.xml com Id [" + cancCTe.getInfEvento().getId() + "] assinado com sucesso");
		
		return cancCTe;
		
	}
	
	
public TEvento assinarEventoCte(TEvento evento,CertificadoDigital certificado,String senha) throws Exception{
		
		Document document = documentFactory(evento);
	
		XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");
		
		ArrayList<Transform> transformList = signatureFactory(signatureFactory);

		loadCertificates(certificado, senha, signatureFactory);

		document.getDocumentElement().removeAttribute("xmlns:ns2");
		
				
		assinarCTe(signatureFactory, transformList, this.privateKey, this.keyInfo, document, 0 , EVENTO);
		
		Unmarshaller unmarshaller = JAXBContext.newInstance(TEvento.class).createUnmarshaller();
		
		evento = unmarshaller.unmarshal(document, TEvento.class).getValue();
		
		evento.setConteudoXml(outputXmlCte(document));
		
		log.info(".xml com Id [" + evento.getInfEvento().getId() + "] assinado com sucesso");
		
		return evento;
		
	}
	
	
	
	public TCTe assinarEnviCTe(Cte cte, TCTe enviCTe,CertificadoDigital certificado,String senha, boolean assinarXML) throws Exception{
		
		Document document = documentFactory(enviCTe);
	
		XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");
		
		ArrayList<Transform> transformList = signatureFactory(signatureFactory);

		loadCertificates(certificado, senha, signatureFactory);

		document.getDocumentElement().removeAttribute("xmlns:ns2");
		
		Element element = document.getDocumentElement();
		NodeList elementsByTagName = element.getElementsByTagName("infCTeSupl");
		
		// The QR code text depends only on the access key and environment of the domain Cte.
		String createdQrCode = new ConhecimentoTransporteViewModel().createQrCode(cte.getChaveAcesso(), cte.getAmbiente());
		
		// Insere o QR Code como CDATA dentro de infCTeSupl
		CDATASection cdata = document.createCDATASection(createdQrCode);
		Element qrCodCte = document.createElement("qrCodCTe");
		qrCodCte.appendChild(cdata);
		// item(0) is null when the document has no infCTeSupl, so that element must already exist
		// for this append to work.
		elementsByTagName.item(0).appendChild(qrCodCte);
		
		// With assinarXML false the QR code is still inserted but nothing is signed.
		if(assinarXML){
			assinarCTe(signatureFactory, transformList, this.privateKey, this.keyInfo, document, 0 , INF_CTE);

			enviCTe.setConteudoXml(outputXmlCte(document.getDocumentElement().getElementsByTagName(CTE).item(0)));
		}
		
		// Runs after the signed branch, so conteudoXml ends up holding the whole document in both
		// cases.
		enviCTe.setConteudoXml(outputXmlCte(document));
		
		log.info("enviCTe.xml com Id [" + enviCTe.getInfCte().getId() + "] assinado com sucesso");
		
		return enviCTe;
		
	}
	
	/**
	 * Repeats the steps of assinarEnviCTe for a TCTe passed directly: QR code inserted into
	 * infCTeSupl, optional signing of infCte, then the full document stored as conteudoXml.
	 */
	public TCTe assinarTCTe(Cte cte, TCTe tCTe,CertificadoDigital certificado,String senha, boolean assinarXML) throws Exception{
		
		Document document = documentFactory(tCTe);
		
		XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");
		
		ArrayList<Transform> transformList = signatureFactory(signatureFactory);
		
		loadCertificates(certificado, senha, signatureFactory);
		
		document.getDocumentElement().removeAttribute("xmlns:ns2");
		
		Element element = document.getDocumentElement();
		NodeList elementsByTagName = element.getElementsByTagName("infCTeSupl");
		
		String createdQrCode = new ConhecimentoTransporteViewModel().createQrCode(cte.getChaveAcesso(), cte.getAmbiente());
		
		// Insere o QR Code como CDATA dentro de infCTeSupl
		CDATASection cdata = document.createCDATASection(createdQrCode);
		Element qrCodCte = document.createElement("qrCodCTe");
		qrCodCte.appendChild(cdata);
		elementsByTagName.item(0).appendChild(qrCodCte);
		
		if(assinarXML){
			assinarCTe(signatureFactory, transformList, this.privateKey, this.keyInfo, document, 0, INF_CTE);
			
			tCTe.setConteudoXml(outputXmlCte(document.getDocumentElement().getElementsByTagName(CTE).item(0)));
		}
		
		tCTe.setConteudoXml(outputXmlCte(document));
		
		log.info("enviCTe.xml com Id [" + tCTe.getInfCte().getId() + "] assinado com sucesso");
		
		return tCTe;
		
	}

	/**
	 * Signs the indexCTe-th element named tipoMensagem: a reference to "#" plus its Id, SHA-1
	 * digest, inclusive canonicalization and RSA-SHA1, using the given transforms and key info.
	 * Throws NullPointerException if neither that element nor the infEvento fallback exists.
	 */
	@SuppressWarnings("unchecked")
	private static void assinarCTe(
			XMLSignatureFactory fac, ArrayList<Transform> transformList,
			PrivateKey privateKey, KeyInfo ki, Document document, int indexCTe , String tipoMensagem) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, XMLSignatureException, MarshalException  {
				
        NodeList elements = document.getElementsByTagName(tipoMensagem);
        Element el = (Element) elements.item(indexCTe);
        String id = el.getAttribute("Id");
        // DOM getAttribute returns an empty string for a missing attribute, so an element without
        // Id falls back to the infEvento at the same index. For example, an eventoCTe whose Id
        // sits on its infEvento child gets that child signed.
        if(id != null  && id.isEmpty()){
        	elements = document.getElementsByTagName("infEvento");
        	el = (Element) elements.item(indexCTe);
        	id = el.getAttribute("Id");
        }
        // Registering Id as an ID attribute lets the "#id" reference resolve to this element while
        // signing; otherwise the reference cannot be dereferenced.
        el.setIdAttribute("Id", true);
        // Cria a referência ao atributo Id do elemento a ser assinado
        Reference ref = fac.newReference("#" + id, fac
                .newDigestMethod(DigestMethod.SHA1, null), transformList,
                null, null);

        // Cria o SignedInfo.
        SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod(
                CanonicalizationMethod.INCLUSIVE,
                (C14NMethodParameterSpec) null), fac.newSignatureMethod(
                SignatureMethod.RSA_SHA1, null), Collections
                .singletonList(ref));

        XMLSignature signature = fac.newXMLSignature(si, ki);

        DOMSignContext dsc;
        
        // Both branches make the document's first child the parent of the Signature element.
        if(tipoMensagem.equals("infCte")){
        	dsc = new DOMSignContext(privateKey, document.getFirstChild());
        } else {
        	dsc = new DOMSignContext(privateKey, document.getFirstChild());
        }
        
        // Computes the digest and signature value and inserts the Signature element into the DOM
        // in place.
        signature.sign(dsc);
	;}
	
	
	/**
	 * Serializes a whole document or a single element via the inherited outputXml, then applies
	 * the CT-e text fixes.
	 */
	private static String outputXmlCte(Node document) throws TransformerException, IOException{
		
		String xml = outputXml(document);
		
		return replaceTagsCte(xml);
		

	}


	private static String replaceTagsCte(String xml) {
		
		// Order matters: ns2: prefixes are stripped first, so <ns2:CTe> becomes <CTe> and only
		// then gains the CT-e default namespace. A CTe start tag that has attributes does not
		// match and is left as is.
		xml = xml.replaceAll("\n", "").replace("ns2:", "").replace("<CTe>", "<CTe xmlns=\"http://www.portalfiscal.inf.br/cte\">");
		
		// The trailing space means only evento start tags that carry attributes receive the
		// namespace.
		xml = xml.replace("<evento ", "<evento xmlns=\"http://www.portalfiscal.inf.br/cte\" ");

		return xml;
		
	}


	

}
