/*
 * Part of the stand-in for the fiscal web services (SEFAZ and NFS-e providers), see ServidorFiscal:
 * reading the XML the emitters send, checking its XML signatures with the JDK, and writing replies.
 */
package br.com.velvonor.stubs.sefaz;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.XMLConstants;
import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class Xml {

	private Xml() {
	}

	static Document ler(String xml) throws Exception {
		return ler(xml.getBytes(StandardCharsets.UTF_8));
	}

	static Document ler(byte[] xml) throws Exception {
		DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
		fabrica.setNamespaceAware(true);
		fabrica.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		fabrica.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	/** The element children of the node, in order. */
	static List<Element> filhos(Node pai) {
		List<Element> filhos = new ArrayList<>();
		for (Node no = pai.getFirstChild(); no != null; no = no.getNextSibling()) {
			if (no instanceof Element) {
				filhos.add((Element) no);
			}
		}
		return filhos;
	}

	/** The first element below the node with that local name, or null. */
	static Element elemento(Node pai, String nome) {
		NodeList lista = pai instanceof Document ? ((Document) pai).getElementsByTagNameNS("*", nome)
				: ((Element) pai).getElementsByTagNameNS("*", nome);
		return lista.getLength() == 0 ? null : (Element) lista.item(0);
	}

	/** The text of the first element below the node with that local name, or "" when there is none. */
	static String texto(Node pai, String nome) {
		Element elemento = elemento(pai, nome);
		return elemento == null ? "" : elemento.getTextContent().trim();
	}

	static String escapar(String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The element as text, with the namespace declarations it needs and no XML declaration. */
	static String serializar(Node no) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter saida = new StringWriter();
		transformer.transform(new DOMSource(no), new StreamResult(saida));
		return saida.toString();
	}

	/**
	 * Checks the XML signature that is a child of the element against the certificate it carries.
	 * Answers null when it is valid, else the SEFAZ rejection (cStat and reason) as "code|text".
	 */
	static String conferirAssinatura(Element assinado) {
		Element assinatura = null;
		for (Element filho : filhos(assinado)) {
			if ("Signature".equals(filho.getLocalName()) && XMLSignature.XMLNS.equals(filho.getNamespaceURI())) {
				assinatura = filho;
			}
		}
		if (assinatura == null) {
			return "298|Rejeição: Assinatura difere do padrão do Sistema";
		}
		try {
			marcarIds(assinado.getOwnerDocument().getDocumentElement());
			DOMValidateContext contexto = new DOMValidateContext(new CertificadoDaAssinatura(), assinatura);
			// the layouts sign with RSA-SHA1, which the JDK's secure validation refuses
			contexto.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
			if (XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(contexto).validate(contexto)) {
				return null;
			}
			return "297|Rejeição: Assinatura difere do calculado";
		} catch (Exception e) {
			return "297|Rejeição: Assinatura difere do calculado (" + e.getMessage() + ")";
		}
	}

	/** Checks every XML signature in the document; null when there is at least one and all are valid. */
	static String conferirAssinaturas(Document documento) {
		NodeList assinaturas = documento.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		if (assinaturas.getLength() == 0) {
			return conferirAssinatura(documento.getDocumentElement());
		}
		for (int i = 0; i < assinaturas.getLength(); i++) {
			String rejeicao = conferirAssinatura((Element) assinaturas.item(i).getParentNode());
			if (rejeicao != null) {
				return rejeicao;
			}
		}
		return null;
	}

	private static void marcarIds(Element elemento) {
		if (elemento.hasAttribute("Id")) {
			elemento.setIdAttribute("Id", true);
		}
		for (Element filho : filhos(elemento)) {
			marcarIds(filho);
		}
	}

	static String gzipBase64(String texto) throws IOException {
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(saida)) {
			gzip.write(texto.getBytes(StandardCharsets.UTF_8));
		}
		return Base64.getEncoder().encodeToString(saida.toByteArray());
	}

	static byte[] gunzipBase64(String texto) throws IOException {
		try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(texto)))) {
			return gzip.readAllBytes();
		}
	}

	/** Date and time with the offset, as the SEFAZ layouts write them. */
	static String dataHora(Date data) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(data);
	}

	/** Takes the key from the X509 certificate in the signature's KeyInfo. */
	private static final class CertificadoDaAssinatura extends KeySelector {
		@Override
		public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod metodo, XMLCryptoContext contexto)
				throws KeySelectorException {
			if (keyInfo != null) {
				for (Object dado : keyInfo.getContent()) {
					if (dado instanceof X509Data) {
						for (Object certificado : ((X509Data) dado).getContent()) {
							if (certificado instanceof X509Certificate) {
								// Whatever certificate the KeyInfo carries is used as it is, with
								// no check of its chain or validity, both of which the SEFAZ
								// checks.
								Key chave = ((X509Certificate) certificado).getPublicKey();
								return () -> chave;
							}
						}
					}
				}
			}
			throw new KeySelectorException("Assinatura sem certificado X509 no KeyInfo");
		}
	}
}
