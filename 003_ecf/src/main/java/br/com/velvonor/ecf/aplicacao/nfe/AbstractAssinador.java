/*
 * Turns JAXB objects into DOM documents or bare XML strings, and prepares what subclasses need to
 * create enveloped XML signatures. loadCertificates opens a PKCS12 keystore from stored bytes or
 * the Windows personal certificate store. It picks a private key entry and fills the shared
 * privateKey and keyInfo fields. It must run before any code that reads those fields.
 * signatureFactory supplies the transform list that goes with them.
 */
package br.com.velvonor.ecf.aplicacao.nfe;

import br.com.velvonor.ecf.aplicacao.exceptions.CertificadoInvalidoException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullPrivateKeyEntryException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigital;

import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Subclasses sign with the privateKey and keyInfo left here by loadCertificates. Both stay null
 * until a call succeeds. On failure they keep whatever an earlier successful call set.
 */
public abstract class AbstractAssinador {

	protected Logger log = Logger.getLogger(AbstractAssinador.class);

	protected PrivateKey privateKey = null;
	protected KeyInfo keyInfo = null;

	/**
	 * Marshals the object through a JAXBContext built for its runtime class, then parses the text
	 * back into a namespace-aware DOM. Secure processing is enabled on the parser.
	 */
	public static Document documentFactory(Object objJaxb)
			throws SAXException, IOException, ParserConfigurationException, JAXBException {
		// cria a fabrica
		JAXBContext context = JAXBContext.newInstance(objJaxb.getClass());
		// Marshaller responsável pela conversão
		Marshaller marshaller = context.createMarshaller();
		// Marshalling
		StringWriter writer = new StringWriter();
		marshaller.marshal(objJaxb, writer);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Habilita o FEATURE_SECURE_PROCESSING que não permite refência externa
		factory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
		// Without namespace awareness, the prefixed element and attribute names would not be tied
		// to their namespace URIs in the DOM.
		factory.setNamespaceAware(true);

		// Encoded as UTF-8, matching the encoding the marshaller declares in the XML header.
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(writer.toString().getBytes(StandardCharsets.UTF_8)));
	}

	public static String converterJaxbToString(Object jaxbObj)
			throws IOException, ParserConfigurationException, JAXBException, SAXException, TransformerException {
		// Builds the DOM, drops the ns2 and ns3 prefix declarations from the root, then serializes
		// the document. The remaining prefixes are stripped as text, so the output uses unprefixed
		// names.
		Document document = documentFactory(jaxbObj);
		document.getDocumentElement().removeAttribute("xmlns:ns3");
		document.getDocumentElement().removeAttribute("xmlns:ns2");
		// The order of removals matters for declarations left on inner elements. "ns3:" turns
		// "<ns3:tag" into "<tag", and ":ns3" turns "xmlns:ns3=" into "xmlns=". The patterns go
		// through replaceAll as regexes, but they contain no special characters.
		return outputXml(document).replaceAll("ns3:", "").replaceAll(":ns3", "").replaceAll(":ns2", "").replaceAll("ns2:", "");
	}

	/**
	 * Runs an identity transform of any node into an in-memory buffer, leaving out the XML
	 * declaration. The same path serves whole documents and signed subtrees.
	 */
	public static String outputXml(Node document) throws TransformerException {
		StreamResult result = new StreamResult(new ByteArrayOutputStream());
		TransformerFactory factory = TransformerFactory.newInstance();
		factory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
		Transformer transformer = factory.newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		Source source = new DOMSource(document);
		transformer.transform(source, result);
		ByteArrayOutputStream baos = (ByteArrayOutputStream) result.getOutputStream();
		// Decoded as UTF-8, the transformer's default output encoding for XML.
		return new String(baos.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Cria uma lista de Transform.
	 */
	protected static ArrayList<Transform> signatureFactory(XMLSignatureFactory signatureFactory)
			throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		ArrayList<Transform> transformList = Lists.newArrayList();
		// Http://www.w3.org/2000/09/xmldsig#enveloped-signature Transform
		TransformParameterSpec tps = null;
		// Enveloped comes first, so the signature element is removed before canonicalization.
		// Swapping the order would make the digest cover the signature itself. A null parameter
		// spec is accepted because neither transform takes parameters.
		Transform envelopedTransform = signatureFactory
				.newTransform(Transform.ENVELOPED, tps);
		Transform c14NTransform = signatureFactory
				.newTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315", tps);
		transformList.add(envelopedTransform);
		transformList.add(c14NTransform);
		return transformList;
	}

	/**
	 * Picks the keystore from the certificate's card flag. File certificates need stored bytes and
	 * the password. Card certificates open the Windows-MY store through the SunMSCAPI provider,
	 * and a JVM without that provider raises the wrapped KeyStoreException.
	 */
	protected void loadCertificates(CertificadoDigital certificado, String senha, XMLSignatureFactory signatureFactory)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, CertificadoInvalidoException,
			IOException, UnrecoverableEntryException, NullPrivateKeyEntryException, NoCertificateException {

		KeyStore ks = null;
		try {
			if (!certificado.isCertificadoCartao()) {
				if (certificado.getBytes() != null) {
					try {
						ks = KeyStore.getInstance("PKCS12");
						// A wrong password or corrupt bytes make load throw IOException, which is
						// reported as CertificadoInvalidoException.
						ks.load(new ByteArrayInputStream(certificado.getBytes()), senha.toCharArray());
					} catch (IOException e) {
						log.error("Falha ao carregar o KeyStore");
						throw new CertificadoInvalidoException();
					}
				} else {
					throw new NoCertificateException(
							"Não há certificado digital no banco de dados para a Empresa logada ("
									+ EmpresaHelper.getEmpresaLogada().getId() + " - "
									+ EmpresaHelper.getEmpresaLogada().getRazaoSocial() + ").\n"
									+ "Remova o certificado e insira novamente!");
				}
			} else {
				ks = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
				// The Windows store takes no stream or password, so both arguments are null.
				ks.load(null, null);
			}

			KeyStore.PrivateKeyEntry pkEntry = null;

			// Entries that are not keys are skipped. When the logged company's certificate (taken
			// from EmpresaHelper, not the certificado parameter) is not a card, the first key
			// entry wins. When it is a card, only the alias saved on that certificate is accepted.
			for (Enumeration<String> aliasesEnum = ks.aliases(); aliasesEnum.hasMoreElements();) {
				String alias = aliasesEnum.nextElement();
				if (!ks.isKeyEntry(alias))
					continue;
				if (!EmpresaHelper.getCertificadoEmpresaLogada().isCertificadoCartao()
						|| alias.equals(EmpresaHelper.getCertificadoEmpresaLogada().getAlias())) {
					log.info("Pegou o certificado " + alias);
					// The same password unlocks both the keystore and the entry.
					pkEntry = (KeyStore.PrivateKeyEntry) ks.getEntry(alias,
							new KeyStore.PasswordProtection(senha.toCharArray()));
					privateKey = pkEntry.getPrivateKey();
					log.debug("Chave privada do certificado encontrada: " + privateKey);
					break;
				} else {
					log.info(alias + "Está verificando qual é o certificado que buscou");
				}
			}

			// Only the certificate of the chosen entry goes into the X509Data of keyInfo. No match
			// leaves pkEntry null and ends in NullPrivateKeyEntryException.
			if (pkEntry != null && privateKey != null) {
				X509Certificate cert = (X509Certificate) pkEntry.getCertificate();
				log.info("SubjectDN: " + cert.getSubjectDN().toString());

				// Create the KeyInfo containing the X509Data.
				KeyInfoFactory keyInfoFactory = signatureFactory.getKeyInfoFactory();
				List<X509Certificate> x509Content = Lists.newArrayList();
				x509Content.add(cert);
				X509Data x509Data = keyInfoFactory.newX509Data(x509Content);
				keyInfo = keyInfoFactory.newKeyInfo(Collections.singletonList(x509Data));

			} else {
				log.error("PrivateKeyEntry está nula! Verifique o certificado!");
				throw new NullPrivateKeyEntryException("PrivateKeyEntry está nula! Verifique o certificado!");
			}
		} catch (NoSuchProviderException e) {
			log.error("Falha ao carregar o KeyStore (A3)");
			throw new KeyStoreException("Falha ao carregar o KeyStore (A3)", e);
		}

	}

}
