/*
 * Loads a signing key and its X.509 certificate for XML digital signatures, and builds the shared
 * list of signature transforms. `loadCertificates` opens either a PKCS#12 keystore from the
 * certificate's bytes or the Windows-MY keystore through SunMSCAPI. It picks one key entry and
 * stores the private key and a `KeyInfo` holding that certificate in protected fields. Subclasses
 * call it first and then read those fields to sign. The static transform builder is independent of
 * that state.
 */
package br.com.velvonor.emissordoc.infraestrutura.assinadores;

import br.com.velvonor.emissordoc.aplicacao.exceptions.CertificadoInvalidoException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NullPrivateKeyEntryException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.ICertificadoDigitalDocumentoFiscal;

import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.io.IOException;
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

import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.apache.log4j.Logger;

public abstract class AbstractAssinador implements IAssinador {

	/**
	 * Instance logger named after `AbstractAssinador`, so subclass messages also appear under this
	 * class name.
	 */
	protected Logger log = Logger.getLogger(AbstractAssinador.class);

	/**
	 * Written by `loadCertificates`; each call overwrites the value left by the previous one.
	 */
	protected PrivateKey privateKey;

	/**
	 * Carries an `X509Data` with only the signing certificate, not its chain; written together
	 * with `privateKey`.
	 */
	protected KeyInfo keyInfo;

	/**
	 * Builds the enveloped-signature and inclusive C14N transforms used in each `Reference`. The
	 * enveloped transform comes first, so the `Signature` element is removed before
	 * canonicalization and the digest.
	 */
	protected static ArrayList<Transform> signatureFactory(XMLSignatureFactory signatureFactory) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		ArrayList<Transform> transformList = Lists.newArrayList();

		TransformParameterSpec tps = null;
		// Neither algorithm takes parameters, so a null spec is passed to both.
		Transform envelopedTransform = signatureFactory.newTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature", tps);
		Transform c14NTransform = signatureFactory.newTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315", tps);

		transformList.add(envelopedTransform);
		transformList.add(c14NTransform);
		return transformList;

	}

	/**
	 * Precondition for signing: on return `privateKey` and `keyInfo` are non-null. The same
	 * password unlocks both the keystore and the key entry.
	 */
	protected void loadCertificates(ICertificadoDigitalDocumentoFiscal certificado, String senha, XMLSignatureFactory signatureFactory)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, CertificadoInvalidoException, IOException, UnrecoverableEntryException, NullPrivateKeyEntryException, NoCertificateException {
		KeyStore ks;

		try {
			// File-based certificates need stored bytes; card certificates come from the OS store
			// and ignore `getBytes`.
			if (!certificado.isCertificadoCartao()) {
				if (certificado.getBytes() == null) {
					throw new NoCertificateException("Não há certificado digital no banco de dados para a Empresa logada\n" + "Remova o certificado e insira novamente!");
				}

				try {
					ks = KeyStore.getInstance("PKCS12");
					ks.load(new ByteArrayInputStream(certificado.getBytes()), senha.toCharArray());
				} catch (IOException e) {
					log.error("Falha ao carregar o KeyStore");
					throw new CertificadoInvalidoException();
				}
			} else {
				// SunMSCAPI exists only on Windows; elsewhere `getInstance` throws
				// `NoSuchProviderException`, which the outer catch turns into a
				// `KeyStoreException`.
				ks = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
				ks.load(null, null);
			}
			KeyStore.PrivateKeyEntry pkEntry = null;
			Enumeration<String> aliasesEnum = ks.aliases();
			while (aliasesEnum.hasMoreElements()) {
				String alias = aliasesEnum.nextElement();
				if (!ks.isKeyEntry(alias)) {
					continue;
				}

				// For card certificates only the entry whose alias equals `certificado.getAlias()`
				// is used. For files the first key entry found wins.
				if (certificado.isCertificadoCartao() && !alias.equals(certificado.getAlias())) {
					log.info(alias + "Está verificando qual é o certificado que buscou");
					continue;
				}

				log.info("Pegou o certificado " + alias);

				// The cast assumes the key entry is a private-key entry. The loop stops at the
				// first match.
				pkEntry = (KeyStore.PrivateKeyEntry) ks.getEntry(alias, new KeyStore.PasswordProtection(senha.toCharArray()));
				privateKey = pkEntry.getPrivateKey();
				log.debug("Chave privada do certificado encontrada: " + (privateKey != null ? privateKey.getAlgorithm() : null));
				break;
			}
			// Reached with a null `pkEntry` when no alias qualified, for example an empty keystore
			// or no alias matching the card's alias.
			if (pkEntry == null || privateKey == null) {
				log.error("PrivateKeyEntry está nula! Verifique o certificado!");
				throw new NullPrivateKeyEntryException("PrivateKeyEntry está nula! Verifique o certificado!");
			}
			X509Certificate cert = (X509Certificate) pkEntry.getCertificate();
			log.info("SubjectDN: " + cert.getSubjectDN().toString());
			KeyInfoFactory keyInfoFactory = signatureFactory.getKeyInfoFactory();

			// A single-element list, so `KeyInfo` exposes just the end-entity certificate.
			List<X509Certificate> x509Content = Lists.newArrayList();
			x509Content.add(cert);
			X509Data x509Data = keyInfoFactory.newX509Data(x509Content);
			this.keyInfo = keyInfoFactory.newKeyInfo(Collections.singletonList(x509Data));
		} catch (NoSuchProviderException e) {
			log.error("Falha ao carregar o KeyStore (A3)");
			throw new KeyStoreException("Falha ao carregar o KeyStore (A3)", e);
		}
	}

}
