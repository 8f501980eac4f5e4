/*
 * Points the JVM-wide javax.net.ssl system properties at a client certificate and a trust store so
 * that later HTTPS calls can present them. configurarCertificadoDigital is the entry point: it
 * clears the earlier key and trust store settings and, depending on isCertificadoCartao, loads
 * either a PKCS12 file (carregarKeyStoreA1) or the Windows certificate store (carregarKeyStoreA3).
 * It then sets the password and the trust store. Because these properties and the static
 * privateKey are process-wide, each call replaces what the previous one configured.
 */
package br.com.velvonor.emissordoc.infraestrutura.helpers;

import br.com.velvonor.emissordoc.aplicacao.exceptions.CertificadoInvalidoException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.ICertificadoDigitalDocumentoFiscal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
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
	 * Set only by carregarKeyStoreA3 when it reads a key entry; it keeps its previous value if no
	 * entry is recovered.
	 */
	protected static PrivateKey privateKey;

	private CertificadoHelper() {
		log.debug("Utilizando o CertificadoHelper");
	}

	/**
	 * Returns the certificate of the first alias that holds one. Any failure, a wrong password or
	 * malformed bytes included, is logged and gives null, as does a store that holds no
	 * certificate.
	 */
	public static X509Certificate getCertificateFromBytes(byte[] bytes, String senha) {
		try {
			KeyStore keystore = KeyStore.getInstance("PKCS12");

			keystore.load(new ByteArrayInputStream(bytes), senha.toCharArray());

			Enumeration<String> e = keystore.aliases();

			Certificate cert;

			while (e.hasMoreElements()) {
				cert = keystore.getCertificate(e.nextElement());
				if (cert != null) {
					return (X509Certificate) cert;
				}
			}
		} catch (Exception e) {
			log.error("Erro ao transformar os bytes em certificado.", e);
		}
		return null;
	}

	/**
	 * Validates the PKCS12 bytes with the password, then points the JVM-wide SSL keystore at the
	 * file path. The path, not the bytes, is what the SSL layer later reads. A wrong password or
	 * unreadable bytes throw NoCertificateException; other load failures are only logged.
	 */
	public static void carregarKeyStoreA1(ICertificadoDigitalDocumentoFiscal certificado)
			throws NoCertificateException {
		if (certificado == null || certificado.getBytes() == null)
			throw new NoCertificateException("Certificado digital não foi informado");
		KeyStore ks = null;

		try {
			ks = KeyStore.getInstance("PKCS12");
			ks.load(new ByteArrayInputStream(certificado.getBytes()), certificado.getSenha().toCharArray());

			System.setProperty("javax.net.ssl.keyStoreType", ks.getType());
			System.setProperty("javax.net.ssl.keyStore", certificado.getPath());
		} catch (IOException e) {
			log.error("Falha ao carregar o KeyStore");
			try {
				throw new CertificadoInvalidoException();
			} catch (CertificadoInvalidoException e1) {
				log.error(new StringBuilder("Erro ao carregar o certificado A1! ").append(e).toString());
				throw new NoCertificateException("Erro ao carregar o certificado A1! Verifique a senha e o arquivo do certificado.");
			}
		} catch (NoSuchAlgorithmException | CertificateException | KeyStoreException e) {
			log.error(new StringBuilder("Erro ao carregar o certificado A1! ").append(e).toString());
		}

	}

	/**
	 * Opens the current Windows user's certificate store through the SunMSCAPI provider, which
	 * loads with no stream or password. Key entries are walked in alias order: for card
	 * certificates every alias other than the configured one is skipped, otherwise the first key
	 * entry is taken. A wrong password moves on to the next alias. Returns the store type, or an
	 * empty string if opening the store fails.
	 */
	public static String carregarKeyStoreA3(ICertificadoDigitalDocumentoFiscal certificado) {

		String keystore = "";
		try {
			KeyStore ks = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
			ks.load(null, null);

			keystore = ks.getType();

			KeyStore.PrivateKeyEntry pkEntry = null;

			Enumeration<String> aliasesEnum = ks.aliases();
			String alias;
			while (aliasesEnum.hasMoreElements()) {
				alias = aliasesEnum.nextElement();
				if (ks.isKeyEntry(alias)) {

					if (certificado.isCertificadoCartao()) {
						if (!alias.equals(certificado.getAlias())) {
							log.info(new StringBuilder(String.valueOf(alias))
									.append("Está verificando qual é o certificado que buscou").toString());
							continue;
						}
					}
					log.info(new StringBuilder("Pegou o certificado ").append(alias).toString());
					try {
						pkEntry = (KeyStore.PrivateKeyEntry) ks.getEntry(alias,
								new KeyStore.PasswordProtection(certificado.getSenha().toCharArray()));

						privateKey = pkEntry.getPrivateKey();
					} catch (UnrecoverableEntryException e) {
						log.error(e.getMessage(), e);
						continue;
					}
					break;
				}
			}
			// The keyStore path is NONE because this store is not backed by a file; these
			// properties are set even when no alias matched.
			System.setProperty("javax.net.ssl.keyStoreType", ks.getType());
			System.setProperty("javax.net.ssl.keyStore", "NONE");
		} catch (KeyStoreException | NoSuchProviderException | NoSuchAlgorithmException | CertificateException
				| IOException e1) {
			log.error(new StringBuilder("Erro ao recuperar o certificado instalado! ").append(e1.getMessage())
					.toString());
		}
		return keystore;
	}

	public static void configurarCertificadoDigital(ICertificadoDigitalDocumentoFiscal cert, String pathCacerts)
			throws NoCertificateException, IOException {
		if (cert == null) {
			throw new NoCertificateException("Não foi informado o certificado digital");
		}

		System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
		System.setProperty("com.sun.xml.internal.ws.transport.http.client.HttpTransportPipe.dump", "true");

		// Cleared first so that a load which fails without throwing leaves no key store path from
		// an earlier certificate.
		System.clearProperty("javax.net.ssl.keyStore");
		System.clearProperty("javax.net.ssl.keyStorePassword");
		System.clearProperty("javax.net.ssl.trustStore");

		if (cert.isCertificadoCartao()) {
			carregarKeyStoreA3(cert);
		} else {
			carregarKeyStoreA1(cert);
		}

		// Set after loading, from the same password used to open the store.
		System.setProperty("javax.net.ssl.keyStorePassword", cert.getSenha());

		log.info(new StringBuilder("Utilizando certificado: \"")
				.append(System.getProperty("javax.net.ssl.keyStore")).append("\"").toString());

		System.setProperty("javax.net.ssl.trustStoreType", "JKS");

		if (pathCacerts != null) {
			// Removes the "file:" URL prefix (and the slash before a drive letter) so the value is a plain path.
			System.setProperty("javax.net.ssl.trustStore", pathCacerts.replaceAll("file:/(?=[A-Za-z]:)|file:", ""));
		} else {
			// Sem caminho informado, usa o truststore empacotado junto à aplicação
			URL url = CertificadoHelper.class.getClassLoader().getResource("jks/documentos-all.jks");
			// FileLocator.toFileURL turns the bundle resource URL into a file: URL, whose path the
			// SSL layer can open.
			System.setProperty("javax.net.ssl.trustStore", FileLocator.toFileURL(url).getPath());
		}
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");

		log.info(new StringBuilder("Utilizando keystore: \"")
				.append(System.getProperty("javax.net.ssl.trustStore")).append("\"").toString());
	}
}
