/*
 * Configures the JVM-wide javax.net.ssl system properties so that later TLS connections present a
 * client certificate and trust a JKS bundled with the plug-in. configurarCertificadoDigital clears
 * the previous settings, loads the key store with loadKeyStoreA3 for card certificates or with
 * loadKeyStoreA1 for PKCS12 bytes, and then sets the password and trust store. System properties
 * and privateKey are static, so each call affects the whole process.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.helpers;

import br.com.velvonor.emissornfse.Activator;
import br.com.velvonor.emissornfse.dominio.services.exceptions.CertificadoInvalidoException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.NoCertificateException;
import br.com.velvonor.emissornfse.shared.ICertificadoDigital;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;

public class CertificadoHelper {

	private static Logger log = Logger.getLogger(CertificadoHelper.class);
	/**
	 * Set only by loadKeyStoreA3 when a key is recovered, and never cleared, so it can still hold
	 * a key from an earlier call.
	 */
	protected static PrivateKey privateKey;

	/**
	 * The A1 path points javax.net.ssl.keyStore at getNomeArquivo inside this directory, so the
	 * certificate file must exist there on disk.
	 */
	public static final String DIRETORIO_CERTIFICADO = System.getProperty("user.home")
			+ File.separator + ".velvonor" + File.separator + "nfe";

	private CertificadoHelper() {
		log.debug("Utilizando o CertificadoHelper");
	}

	/**
	 * Pega o certificado a partir de origem em bytes.
	 *
	 * @param bytes bytes do certificado
	 * @param senha senha
	 * @return certificado
	 */
	public static X509Certificate getCertificateFromBytes(byte[] bytes, String senha) {
		// Returns the certificate of the first alias that has one. A wrong password, corrupt bytes
		// or a non-X509 certificate all land in the catch, and any failure or empty store gives
		// null.
		try {

			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(new ByteArrayInputStream(bytes), senha.toCharArray());

			Certificate cert;
			Enumeration<String> e = ks.aliases();
			while (e.hasMoreElements()) {
				cert = ks.getCertificate(e.nextElement());
				if (cert != null) {
					return ((X509Certificate) cert);
				}
			}
		} catch (Exception e) {
			log.error("Erro ao transformar os bytes em certificado.", e);
		}
		return null;
	}

	/**
	 * Carregar a chave pública do certificado NA CONFIGURAÇÃO DO SSL
	 */
	public static void loadKeyStoreA1(ICertificadoDigital certificado)
			throws NoCertificateException {

		if(certificado == null || certificado.getBytes() == null) {
			throw new NoCertificateException("Certificado digital não foi informado");
		}

		KeyStore ks = null;
		try {

			ks = KeyStore.getInstance("PKCS12");
			// The bytes are loaded only to check that they open as PKCS12 and to get the store
			// type. The SSL layer later reads the file path set below.
			ks.load(new ByteArrayInputStream(certificado.getBytes()),
					certificado.getSenha().toCharArray());

			System.setProperty("javax.net.ssl.keyStoreType", ks.getType());
			System.setProperty( "javax.net.ssl.keyStore", DIRETORIO_CERTIFICADO + File.separator + certificado.getNomeArquivo());

		} catch (java.io.IOException e) {

			log.error("Falha ao carregar o KeyStore");
			// A load failure is logged and reported to the caller; the key store properties
			// keep their previous values.
			try {
				throw new CertificadoInvalidoException();
			} catch (CertificadoInvalidoException erroInvalido) {
				log.error("Erro ao carregar o certificado A1! " + e);
				throw new NoCertificateException("Não foi possível carregar o certificado A1");
			}

		} catch (NoSuchAlgorithmException | CertificateException | KeyStoreException e) {
			// These errors come from getInstance or load, before any property is set, so they are
			// only logged and the properties stay as they were.
			log.error("Erro ao carregar o certificado A1! " + e);
		}
	}

	/**
	 * Carregar a chave pública do certificado NO STORE DO WINDOWS NA CONFIGURAÇÃO DO SSL
	 */
	public static String loadKeyStoreA3(ICertificadoDigital certificado) {

		KeyStore ks;
		String keystore = "";
		try {

			// The Windows store is backed by the operating system, so load takes no stream or
			// password. Where SunMSCAPI is absent, the catch logs the error and an empty string is
			// returned.
			ks = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
			ks.load(null, null);
			keystore = ks.getType();
			KeyStore.PrivateKeyEntry pkEntry = null;
			Enumeration<String> aliasesEnum = ks.aliases();
			while (aliasesEnum.hasMoreElements()) {
				String alias = aliasesEnum.nextElement();
				if (ks.isKeyEntry(alias)) {

					// For card certificates only the alias equal to getAlias is used. Otherwise
					// the first key entry that the password unlocks wins, and entries that fail to
					// unlock are skipped.
					if(certificado.isCertificadoCartao() && !alias.equals(certificado.getAlias())){
						log.info(alias + " Está verificando qual é o certificado que buscou");
						continue;
					}
					log.info("Obteve o certificado " + alias);

					try {
						pkEntry = (KeyStore.PrivateKeyEntry)
								ks.getEntry(alias, new KeyStore.PasswordProtection(certificado.getSenha().toCharArray()));
						privateKey = pkEntry.getPrivateKey();
						break;
					} catch (UnrecoverableEntryException e) {
						log.error(e.getMessage(), e);
					}

				}

			}
			// These are set even if no key was found. NONE marks a key store that is not file
			// based.
			System.setProperty("javax.net.ssl.keyStoreType", ks.getType());
			System.setProperty("javax.net.ssl.keyStore", "NONE");

		} catch (KeyStoreException | NoSuchProviderException | NoSuchAlgorithmException | CertificateException | IOException e) {
			log.error("Erro ao recuperar o certificado instalado! " + e.getMessage());
		}
		return keystore;
	}

	public static void configurarCertificadoDigital(ICertificadoDigital cert) throws NoCertificateException, IOException {

		if(cert == null) {
			throw new NoCertificateException("Não foi informado o certificado digital");
		}

		System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
		System.setProperty("com.sun.xml.internal.ws.transport.http.client.HttpTransportPipe.dump", "true");

		// Clearing first means that a loader which fails before setting its properties leaves no
		// key store or trust store from a previous certificate in effect.
		System.clearProperty("javax.net.ssl.keyStore");
		System.clearProperty("javax.net.ssl.keyStorePassword");
		System.clearProperty("javax.net.ssl.trustStore");

		if(cert.isCertificadoCartao()) {
			loadKeyStoreA3(cert);
		} else {
			loadKeyStoreA1(cert);
		}

		System.setProperty("javax.net.ssl.keyStorePassword", cert.getSenha());
		log.info("Utilizando certificado: \"" + System.getProperty("javax.net.ssl.keyStore") + "\"");
		System.setProperty("javax.net.ssl.trustStoreType", "JKS");
		// toFileURL yields a file path the SSL layer can open; its IOException reaches the caller.
		System.setProperty("javax.net.ssl.trustStore", FileLocator.toFileURL(Activator.getContext()
				.getBundle().getEntry("jks/nfe-jks/nfe-all-new.jks"))
				.getPath());

		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		log.info("Utilizando keystore: \"" + System.getProperty("javax.net.ssl.trustStore") + "\"");
	}

}
