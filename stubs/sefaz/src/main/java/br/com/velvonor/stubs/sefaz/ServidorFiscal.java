/*
 * Stand-in for the fiscal web services, servers that can't be had here: the SEFAZ web services (NF-e,
 * NFC-e, CT-e, MDF-e, events, inutilização, DF-e distribution; see Sefaz), the NFS-e providers Equiplano
 * and ISS Net (SOAP; see ProvedoresNfse) and TecnoSpeed's API (HTTP; see TecnoSpeed).
 * One program with two ports on 127.0.0.1:
 *   HTTPS (default 8443): SOAP 1.2 for every SOAP service, whatever the path. TLS with the certificate of
 *   servidor.p12 (CN=localhost, made by certificados.sh, trusted by the emitters' trust stores); the
 *   client must present a certificate (the company's A1), as the real services require.
 *   The emitters reach it with -Dfiscal.ws.url=https://localhost:8443 (the address replaces the scheme,
 *   host and port of the service addresses they hold).
 *   HTTP (default 8090): TecnoSpeed's API under /ManagerAPIWeb/nfse/ (emitter in MANAGER_EDOC mode with
 *   address 127.0.0.1 and this port) and /nfse/visualizar, the page of an NFS-e.
 * Usage: java -jar velvonor.stubs.sefaz-<version>.jar [httpsPort=8443] [httpPort=8090]
 */
package br.com.velvonor.stubs.sefaz;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

public class ServidorFiscal {

	private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
	private static final String EQUIPLANO = "http://services.enfsws.es";
	private static final String ISSNET = "http://www.issnetonline.com.br/webservice/nfd";
	private static final char[] SENHA = "changeit".toCharArray();

	private final HttpsServer https;
	private final HttpServer http;
	private final Sefaz sefaz = new Sefaz();
	/** Each provider keeps its own lotes and notes. */
	private final ProvedoresNfse equiplano;
	private final ProvedoresNfse issNet;
	private final ProvedoresNfse notasTecnoSpeed;
	private final TecnoSpeed tecnoSpeed;

	public ServidorFiscal(int portaHttps, int portaHttp) throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), portaHttp), 0);
		String visualizacao = "http://127.0.0.1:" + http.getAddress().getPort() + "/nfse/visualizar?numero=";
		equiplano = new ProvedoresNfse(visualizacao);
		issNet = new ProvedoresNfse(visualizacao);
		notasTecnoSpeed = new ProvedoresNfse(visualizacao);
		tecnoSpeed = new TecnoSpeed(notasTecnoSpeed, visualizacao);
		http.createContext("/ManagerAPIWeb/nfse/", this::atenderTecnoSpeed);
		http.createContext("/nfse/visualizar", this::visualizar);
		http.setExecutor(Executors.newCachedThreadPool());

		https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), portaHttps), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(contextoTls()) {
			@Override
			public void configure(HttpsParameters parametros) {
				SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
				ssl.setNeedClientAuth(true);
				parametros.setSSLParameters(ssl);
			}
		});
		// The path is ignored and the operation comes from the Body alone, so a request sent to
		// another service's address is answered as if sent to the right one. The real services
		// each have their own address.
		https.createContext("/", this::atenderSoap);
		https.setExecutor(Executors.newCachedThreadPool());
		http.start();
		https.start();
	}

	public static void main(String[] args) throws Exception {
		ServidorFiscal servidor = new ServidorFiscal(args.length > 0 ? Integer.parseInt(args[0]) : 8443,
				args.length > 1 ? Integer.parseInt(args[1]) : 8090);
		System.out.println("Web services fiscais em https://localhost:" + servidor.getPortaHttps() + "/ (SOAP), TecnoSpeed em http://127.0.0.1:"
				+ servidor.getPortaHttp() + "/ManagerAPIWeb/nfse/");
	}

	public int getPortaHttps() {
		return https.getAddress().getPort();
	}

	public int getPortaHttp() {
		return http.getAddress().getPort();
	}

	public void parar() {
		https.stop(0);
		http.stop(0);
	}

	private static SSLContext contextoTls() throws Exception {
		KeyStore chaves = KeyStore.getInstance("PKCS12");
		try (InputStream entrada = ServidorFiscal.class.getResourceAsStream("/servidor.p12")) {
			chaves.load(entrada, SENHA);
		}
		KeyManagerFactory fabrica = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		fabrica.init(chaves, SENHA);
		SSLContext contexto = SSLContext.getInstance("TLS");
		contexto.init(fabrica.getKeyManagers(), new TrustManager[] { new CertificadoDoCliente() }, null);
		return contexto;
	}

	private void atenderSoap(HttpExchange troca) throws IOException {
		String tipo = troca.getRequestHeaders().getFirst("Content-Type");
		int codigo = 200;
		String conteudo;
		try {
			Document envelope = Xml.ler(troca.getRequestBody().readAllBytes());
			Element raiz = envelope.getDocumentElement();
			Element corpo = null;
			for (Element parte : Xml.filhos(raiz)) {
				corpo = "Body".equals(parte.getLocalName()) ? parte : corpo;
			}
			if (!"Envelope".equals(raiz.getLocalName()) || !SOAP12.equals(raiz.getNamespaceURI()) || tipo == null
					|| !tipo.startsWith("application/soap+xml") || corpo == null || Xml.filhos(corpo).size() != 1) {
				throw new IllegalArgumentException("Esperado um envelope SOAP 1.2 com uma operação no Body");
			}
			conteudo = atender(Xml.filhos(corpo).get(0), tipo);
		} catch (Exception e) {
			codigo = 500;
			conteudo = "<env:Fault><env:Code><env:Value>env:Sender</env:Value></env:Code><env:Reason><env:Text xml:lang=\"pt-BR\">"
					+ Xml.escapar(String.valueOf(e.getMessage())) + "</env:Text></env:Reason></env:Fault>";
		}
		// the MDF-e services (SVRS, ASP.NET) write the envelope their own way, which 003's MDF-e parser strips as it stands
		String envelope = conteudo.contains("http://www.portalfiscal.inf.br/mdfe/wsdl/") ? "<soap:Envelope xmlns:soap=\"" + SOAP12
				+ "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Body>"
				+ conteudo + "</soap:Body></soap:Envelope>"
				: "<env:Envelope xmlns:env=\"" + SOAP12 + "\"><env:Header/><env:Body>" + conteudo + "</env:Body></env:Envelope>";
		responder(troca, codigo, "application/soap+xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + envelope,
				StandardCharsets.UTF_8);
	}

	/** Answers the operation element of the SOAP Body with the element that goes in the answer's Body. */
	private String atender(Element operacao, String tipo) throws Exception {
		String nome = operacao.getLocalName();
		Element xml = Xml.elemento(operacao, "xml");
		if (EQUIPLANO.equals(operacao.getNamespaceURI()) && xml != null) {
			return "<ns:" + nome + "Response xmlns:ns=\"" + EQUIPLANO + "\"><ns:return>" + Xml.escapar(equiplano.equiplano(xml.getTextContent()))
					+ "</ns:return></ns:" + nome + "Response>";
		}
		if (ISSNET.equals(operacao.getNamespaceURI()) && xml != null) {
			return "<" + nome + "Response xmlns=\"" + ISSNET + "\"><" + nome + "Result>" + Xml.escapar(issNet.issNet(xml.getTextContent()))
					+ "</" + nome + "Result></" + nome + "Response>";
		}
		// SEFAZ: nfeDadosMsg, cteDadosMsg, mdfeDadosMsg (the DF-e distribution wraps it in nfeDistDFeInteresse)
		Element dados = nome.endsWith("DadosMsg") ? operacao : Xml.elemento(operacao, "nfeDadosMsg");
		if (dados == null || dados.getNamespaceURI() == null || !dados.getNamespaceURI().startsWith("http://www.portalfiscal.inf.br/")) {
			throw new IllegalArgumentException("Operação desconhecida: {" + operacao.getNamespaceURI() + "}" + nome);
		}
		List<Element> documentos = Xml.filhos(dados);
		// CT-e 4.00 and MDF-e send the document gzipped in base64. It is read as a document of its own,
		// as it was signed: in the envelope the canonical form would take in the SOAP namespaces.
		Element documento = Xml.ler(documentos.isEmpty() ? Xml.gunzipBase64(dados.getTextContent().trim())
				: Xml.serializar(documentos.get(0)).getBytes(StandardCharsets.UTF_8)).getDocumentElement();
		String resposta = sefaz.atender(documento);
		if (resposta == null) {
			throw new IllegalArgumentException("Mensagem desconhecida: {" + documento.getNamespaceURI() + "}" + documento.getLocalName());
		}
		String namespace = dados.getNamespaceURI();
		if (nome.equals("nfeDistDFeInteresse")) {
			return "<nfeDistDFeInteresseResponse xmlns=\"" + namespace + "\"><nfeDistDFeInteresseResult>" + resposta
					+ "</nfeDistDFeInteresseResult></nfeDistDFeInteresseResponse>";
		}
		String elemento;
		if (!nome.equals("nfeDadosMsg")) {
			// CT-e and MDF-e: the operation named by the SOAP action, plus "Result"
			String acao = tipo.contains("action=") ? tipo.replaceAll(".*action=\"?([^\";]*)\"?.*", "$1") : nome.replace("DadosMsg", "");
			elemento = acao.substring(acao.lastIndexOf('/') + 1) + "Result";
		} else if (documento.getLocalName().equals("envEvento") && "91".equals(Xml.texto(documento, "cOrgao"))) {
			// the national event service (manifestação do destinatário) names its result this way
			elemento = "nfeRecepcaoEventoNFResult";
		} else {
			elemento = "nfeResultMsg";
		}
		return "<" + elemento + " xmlns=\"" + namespace + "\">" + resposta + "</" + elemento + ">";
	}

	private void atenderTecnoSpeed(HttpExchange troca) throws IOException {
		String consulta = troca.getRequestURI().getRawQuery();
		String formulario = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> parametros = parametros(consulta == null ? formulario : consulta);
		String rota = troca.getRequestURI().getPath().substring("/ManagerAPIWeb/nfse/".length());
		String resposta = tecnoSpeed.atender(rota, troca.getRequestHeaders().getFirst("Authorization"), parametros);
		responder(troca, 200, "text/plain; charset=ISO-8859-1", resposta, StandardCharsets.ISO_8859_1);
	}

	private void visualizar(HttpExchange troca) throws IOException {
		Map<String, String> parametros = parametros(troca.getRequestURI().getRawQuery());
		ProvedoresNfse.Nfse nota = null;
		for (ProvedoresNfse provedor : List.of(issNet, notasTecnoSpeed, equiplano)) {
			nota = nota != null ? nota : provedor.porNumero(parametros.getOrDefault("cnpj", ""), parametros.getOrDefault("numero", ""));
		}
		if (nota == null) {
			responder(troca, 404, "text/plain; charset=utf-8", "NFS-e não encontrada", StandardCharsets.UTF_8);
			return;
		}
		responder(troca, 200, "text/html; charset=utf-8", "<html><body><h1>NFS-e " + nota.numero + "</h1><p>Prestador: " + nota.prestador
				+ "</p><p>Código de verificação: " + nota.codigoVerificacao + "</p><p>Emissão: " + ProvedoresNfse.dataHora(nota.emissao)
				+ "</p><p>RPS " + Xml.escapar(nota.rps) + " série " + Xml.escapar(String.valueOf(nota.serie)) + "</p>"
				+ (nota.cancelamento == null ? "" : "<p>Cancelada em " + ProvedoresNfse.dataHora(nota.cancelamento) + "</p>")
				+ "</body></html>", StandardCharsets.UTF_8);
	}

	private static Map<String, String> parametros(String texto) {
		Map<String, String> parametros = new HashMap<>();
		for (String par : texto == null || texto.isEmpty() ? new String[0] : texto.split("&")) {
			String[] partes = par.split("=", 2);
			parametros.put(URLDecoder.decode(partes[0], StandardCharsets.UTF_8),
					partes.length > 1 ? URLDecoder.decode(partes[1], StandardCharsets.UTF_8) : "");
		}
		return parametros;
	}

	private static void responder(HttpExchange troca, int codigo, String tipo, String texto, Charset codificacao) throws IOException {
		byte[] bytes = texto.getBytes(codificacao);
		troca.getResponseHeaders().set("Content-Type", tipo);
		troca.sendResponseHeaders(codigo, bytes.length);
		try (OutputStream saida = troca.getResponseBody()) {
			saida.write(bytes);
		}
	}

	/**
	 * The real services accept the A1 or A3 certificate of any company (ICP-Brasil); this one accepts
	 * any client certificate but, like them, requires one.
	 */
	private static final class CertificadoDoCliente implements X509TrustManager {
		@Override
		public void checkClientTrusted(X509Certificate[] cadeia, String tipo) throws CertificateException {
			if (cadeia == null || cadeia.length == 0) {
				throw new CertificateException("Certificado digital do cliente não apresentado");
			}
		}

		@Override
		public void checkServerTrusted(X509Certificate[] cadeia, String tipo) throws CertificateException {
			throw new CertificateException("Somente servidor");
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}
}
