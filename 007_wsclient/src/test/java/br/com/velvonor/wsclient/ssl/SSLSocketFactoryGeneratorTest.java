/*
 * Uses the JDK keytool to build a client store with two key pairs and a server store with one,
 * then trusts the server certificate through a JKS trust store. It runs one TLS round trip in
 * process. The server demands a client certificate, records the certificate it receives and
 * returns the first byte it reads. The test checks that the byte arrived and that the recorded
 * certificate belongs to the chosen alias.
 */
package br.com.velvonor.wsclient.ssl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.concurrent.CompletableFuture;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;

/** The factory presents the certificate of the chosen alias and trusts the server of the trust store. */
public class SSLSocketFactoryGeneratorTest {

	private static void keytool(File dir, String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		// Uses the keytool of the running JDK, so the test needs no tool on PATH.
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		// Output is drained before waitFor so a full pipe cannot stall the process; error output
		// is merged into it.
		p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
	}

	private static void par(File dir, String arquivo, String alias) throws Exception {
		// Key and store share one password, which getSSLSocketFactory needs because it unlocks
		// both with one value.
		keytool(dir, "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-alias", alias, "-dname", "CN=" + alias,
				"-validity", "2", "-storetype", "PKCS12", "-keystore", arquivo, "-storepass", "senha1", "-keypass", "senha1");
	}

	@Test
	public void apresentaOCertificadoDoAliasEConfiaNoServidor() throws Exception {
		File dir = Files.createTempDirectory("ssl").toFile();
		par(dir, "emitente.p12", "outra");
		// A second entry in the same file makes the final check depend on the alias choice, not
		// merely on there being one key.
		par(dir, "emitente.p12", "empresa");
		par(dir, "servidor.p12", "sefaz");
		keytool(dir, "-exportcert", "-alias", "sefaz", "-keystore", "servidor.p12", "-storepass", "senha1", "-file", "sefaz.cer");
		keytool(dir, "-importcert", "-noprompt", "-alias", "sefaz", "-file", "sefaz.cer", "-storetype", "JKS",
				"-keystore", "confianca.jks", "-storepass", "changeit");

		KeyStore servidor = KeyStore.getInstance("PKCS12");
		servidor.load(new FileInputStream(new File(dir, "servidor.p12")), "senha1".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(servidor, "senha1".toCharArray());
		X509Certificate[] recebido = new X509Certificate[1];
		// Accepts any client chain and records its leaf certificate for the final check.
		TrustManager aceitaTodos = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
				recebido[0] = chain[0];
			}
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), new TrustManager[] { aceitaTodos }, null);
		try (SSLServerSocket server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0)) {
			server.setNeedClientAuth(true);
			// Accept and read run on another thread, because the client's handshake blocks until
			// the server side answers.
			CompletableFuture<Integer> lido = CompletableFuture.supplyAsync(() -> {
				try (SSLSocket s = (SSLSocket) server.accept()) {
					return s.getInputStream().read();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});

			SSLSocketFactoryGenerator gerador = new SSLSocketFactoryGenerator("empresa",
					new FileInputStream(new File(dir, "emitente.p12")), "PKCS12", "senha1",
					new FileInputStream(new File(dir, "confianca.jks")), "changeit");
			try (SSLSocket cliente = (SSLSocket) gerador.getSSLSocketFactory().createSocket("localhost", server.getLocalPort())) {
				// The first write drives the handshake, in which the client presents its
				// certificate and checks the server against confianca.jks.
				cliente.getOutputStream().write(42);
				cliente.getOutputStream().flush();
				assertEquals(Integer.valueOf(42), lido.get());
			}
		}
		// Read after lido.get(), by which time the server thread has completed the handshake and
		// stored the certificate.
		assertEquals("CN=empresa", recebido[0].getSubjectX500Principal().getName());
	}
}
