/*
 * Stand-in for the vendor's remote-support API (api.company.example), a server that can't be had
 * here. The remote-support client (001_serverConfig) is pointed at it with -Dsuporte.api.url.
 * It answers the client's calls and keeps the connections it is sent:
 *   POST users/sign_in, DELETE users/sign_out,
 *   GET connections/generate_new_id -> {"id_connection": "<next id>"},
 *   POST connections/create (form connection[...]) -> stores the record,
 *   PUT connections/updateClient (form connection[...]) -> updates the stored record.
 * main also starts the repeater stand-in (Repetidor).
 * Usage: java -jar velvonor.stubs.support-api.jar [httpPort=8089] [repeaterPort=5500]
 */
package br.com.velvonor.stubs.suporte;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves a small HTTP API on the loopback interface: atender picks a case from the request method
 * plus path, after lerConexao has already read the form body into a map keyed by the names inside
 * connection[...]. The conexoes map, shared across requests, gets a record on create only when its
 * id_connection is present and not yet stored, and updateClient merges the new fields into that
 * same record. Ids from generate_new_id come from a counter starting at 1, and responder writes
 * each reply as flat JSON.
 */
public class SuporteApi {

	private static final String PREFIXO = "connection[";

	private final HttpServer server;

	private final Map<String, Map<String, String>> conexoes = new ConcurrentHashMap<>();

	private final AtomicLong ultimoId = new AtomicLong();

	public SuporteApi(int porta) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
		server.createContext("/", this::atender);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		SuporteApi api = new SuporteApi(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		Repetidor repetidor = new Repetidor(args.length > 1 ? Integer.parseInt(args[1]) : 5500);
		System.out.println("API de suporte em http://127.0.0.1:" + api.getPorta() + "/, repetidor em 127.0.0.1:" + repetidor.getPorta());
	}

	public int getPorta() {
		return server.getAddress().getPort();
	}

	public Map<String, String> getConexao(String idConnection) {
		return conexoes.get(idConnection);
	}

	public void parar() {
		server.stop(0);
	}

	private void atender(HttpExchange exchange) throws IOException {
		String rota = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
		Map<String, String> conexao = lerConexao(exchange);
		String id = conexao.get("id_connection");
		switch (rota) {
		case "POST /users/sign_in":
			responder(exchange, 200, Map.of());
			break;
		case "DELETE /users/sign_out":
			responder(exchange, 204, null);
			break;
		case "GET /connections/generate_new_id":
			responder(exchange, 200, Map.of("id_connection", String.valueOf(ultimoId.incrementAndGet())));
			break;
		case "POST /connections/create":
			if (id == null || id.isEmpty() || conexoes.putIfAbsent(id, conexao) != null) {
				responder(exchange, 422, Map.of("errors", "id_connection ausente ou já usado: " + id));
			} else {
				System.out.println("conexão criada: " + conexao);
				responder(exchange, 201, conexao);
			}
			break;
		case "PUT /connections/updateClient":
			Map<String, String> registro = id == null ? null : conexoes.get(id);
			if (registro == null) {
				responder(exchange, 404, Map.of("errors", "conexão não encontrada: " + id));
			} else {
				registro.putAll(conexao);
				System.out.println("conexão atualizada: " + registro);
				responder(exchange, 200, registro);
			}
			break;
		default:
			responder(exchange, 404, Map.of("errors", "rota desconhecida: " + rota));
		}
	}

	/** The connection[...] fields of a form body (the client sends ISO-8859-1 unless it says otherwise). */
	private static Map<String, String> lerConexao(HttpExchange exchange) throws IOException {
		String tipo = exchange.getRequestHeaders().getFirst("Content-Type");
		Charset charset = StandardCharsets.ISO_8859_1;
		if (tipo != null && tipo.contains("charset=")) {
			charset = Charset.forName(tipo.substring(tipo.indexOf("charset=") + 8).trim());
		}
		String corpo = new String(exchange.getRequestBody().readAllBytes(), charset);
		Map<String, String> conexao = new LinkedHashMap<>();
		for (String par : corpo.split("&")) {
			int igual = par.indexOf('=');
			String nome = URLDecoder.decode(igual < 0 ? par : par.substring(0, igual), charset);
			if (nome.startsWith(PREFIXO) && nome.endsWith("]")) {
				conexao.put(nome.substring(PREFIXO.length(), nome.length() - 1), igual < 0 ? "" : URLDecoder.decode(par.substring(igual + 1), charset));
			}
		}
		return conexao;
	}

	private static void responder(HttpExchange exchange, int status, Map<String, String> corpo) throws IOException {
		if (corpo == null) {
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
			return;
		}
		StringBuilder json = new StringBuilder("{");
		for (Map.Entry<String, String> campo : corpo.entrySet()) {
			json.append(json.length() > 1 ? "," : "").append(texto(campo.getKey())).append(':').append(texto(campo.getValue()));
		}
		byte[] bytes = json.append('}').toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream saida = exchange.getResponseBody()) {
			saida.write(bytes);
		}
	}

	private static String texto(String valor) {
		return '"' + valor.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + '"';
	}
}
