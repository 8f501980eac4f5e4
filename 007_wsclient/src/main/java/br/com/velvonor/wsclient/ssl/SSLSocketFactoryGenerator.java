/*
 * Turns a key store stream and an optional trust store stream into a TLS SSLSocketFactory for
 * client authentication. The constructor only keeps the arguments, and getSSLSocketFactory does
 * all the work. The first call reads and closes the streams it was given. Key managers come from
 * the key store, optionally wrapped so that only one alias is offered. Trust managers come from
 * the given trust store or, without one, from the platform default.
 */
package br.com.velvonor.wsclient.ssl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;

/**
 * Monta a fábrica de sockets SSL da autenticação cliente: o certificado do emitente (key store)
 * e as autoridades em que se confia (trust store). Para certificados A3 (cartão/token) o
 * chamador passa o texto "NONE" como key store: o repositório é aberto pelo provedor do tipo
 * informado, sem arquivo. Com um alias, a chave desse alias é a única apresentada ao servidor.
 */
public class SSLSocketFactoryGenerator {

	private static final String SEM_ARQUIVO = "NONE";

	private final String alias;
	private final InputStream keyStore;
	private final String keyStoreType;
	private final String keyStorePassword;
	private final InputStream trustStore;
	private final String trustStorePassword;

	public SSLSocketFactoryGenerator(String alias, InputStream keyStore, String keyStoreType, String keyStorePassword,
			InputStream trustStore, String trustStorePassword) {
		this.alias = alias;
		this.keyStore = keyStore;
		this.keyStoreType = keyStoreType;
		this.keyStorePassword = keyStorePassword;
		this.trustStore = trustStore;
		this.trustStorePassword = trustStorePassword;
	}

	public SSLSocketFactory getSSLSocketFactory() throws IOException, GeneralSecurityException {
		// With no password an empty array is used. The same array unlocks both the store and its
		// private keys, so key entries must share the store password.
		char[] senha = keyStorePassword == null ? new char[0] : keyStorePassword.toCharArray();
		KeyStore ks = KeyStore.getInstance(keyStoreType == null ? "PKCS12" : keyStoreType);
		// The whole stream is read first, so its content can be compared with the NONE marker
		// before load chooses between a file and a store without one.
		byte[] conteudo = keyStore.readAllBytes();
		keyStore.close();
		if (SEM_ARQUIVO.equals(new String(conteudo))) {
			// For the marker, load gets a null stream and opens the provider's store without a
			// file; the password is still passed.
			ks.load(null, senha);
		} else {
			ks.load(new ByteArrayInputStream(conteudo), senha);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, senha);
		KeyManager[] keyManagers = kmf.getKeyManagers();
		// A null or empty alias leaves the factory's key managers as they are.
		if (alias != null && !alias.isEmpty()) {
			for (int i = 0; i < keyManagers.length; i++) {
				if (keyManagers[i] instanceof X509KeyManager) {
					keyManagers[i] = new AliasKeyManager((X509KeyManager) keyManagers[i], alias);
				}
			}
		}

		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		if (trustStore != null) {
			// The trust store uses the JVM's default key store type, whatever keyStoreType says.
			KeyStore ts = KeyStore.getInstance(KeyStore.getDefaultType());
			try (InputStream in = trustStore) {
				ts.load(in, trustStorePassword == null ? null : trustStorePassword.toCharArray());
			}
			tmf.init(ts);
		} else {
			// Initialising with null gives the platform's default trust anchors.
			tmf.init((KeyStore) null);
		}

		SSLContext context = SSLContext.getInstance("TLS");
		// A null SecureRandom lets the context use its default source.
		context.init(keyManagers, tmf.getTrustManagers(), null);
		return context.getSocketFactory();
	}

	/** Apresenta ao servidor sempre a chave do alias escolhido. */
	private static final class AliasKeyManager implements X509KeyManager {
		private final X509KeyManager delegate;
		private final String alias;

		AliasKeyManager(X509KeyManager delegate, String alias) {
			this.delegate = delegate;
			this.alias = alias;
		}

		/**
		 * Ignores key type and issuers and answers the chosen alias for every handshake.
		 */
		@Override
		public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
			return alias;
		}

		/**
		 * Server-side choices go to the wrapped manager unchanged.
		 */
		@Override
		public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
			return delegate.chooseServerAlias(keyType, issuers, socket);
		}

		/**
		 * Chain and key lookups use whatever alias the caller passes, normally the one
		 * chooseClientAlias returned.
		 */
		@Override
		public X509Certificate[] getCertificateChain(String a) {
			return delegate.getCertificateChain(a);
		}

		@Override
		public String[] getClientAliases(String keyType, Principal[] issuers) {
			return new String[] { alias };
		}

		@Override
		public PrivateKey getPrivateKey(String a) {
			return delegate.getPrivateKey(a);
		}

		@Override
		public String[] getServerAliases(String keyType, Principal[] issuers) {
			return delegate.getServerAliases(keyType, issuers);
		}
	}
}
