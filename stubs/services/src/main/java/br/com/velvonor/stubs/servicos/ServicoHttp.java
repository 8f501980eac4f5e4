/*
 * Base of the HTTP stand-ins of this program (see Servicos): one JDK HttpServer on 127.0.0.1 and
 * a port, the reading of query strings, form and JSON bodies, and the writing of JSON answers.
 */
package br.com.velvonor.stubs.servicos;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Starts a loopback HttpServer in the constructor, so each subclass is serving as soon as it is
 * built, and sends every request to atender. A RuntimeException thrown there is printed and
 * answered with status 500 and its message. Subclasses use the static helpers around atender:
 * lerCorpo and lerQuery read the request, lerJson parses a body with LeitorJson, which walks the
 * text by one shared position, and responder writes the answer as UTF-8, passing other objects
 * through escrever to make JSON. Port 0 lets the JDK pick a free port, which getPorta then
 * reports.
 */
public abstract class ServicoHttp {

	private final HttpServer server;

	protected ServicoHttp(int porta) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
		server.createContext("/", exchange -> {
			try {
				atender(exchange);
			} catch (RuntimeException e) {
				e.printStackTrace();
				responder(exchange, 500, Map.of("mensagem", String.valueOf(e.getMessage())));
			}
		});
		server.start();
	}

	protected abstract void atender(HttpExchange exchange) throws IOException;

	public int getPorta() {
		return server.getAddress().getPort();
	}

	public void parar() {
		server.stop(0);
	}

	/** The charset the request declares, else ISO-8859-1 (what HttpClient sends when it names none). */
	protected static Charset charset(HttpExchange exchange) {
		String tipo = exchange.getRequestHeaders().getFirst("Content-Type");
		if (tipo != null && tipo.contains("charset=")) {
			return Charset.forName(tipo.substring(tipo.indexOf("charset=") + 8).split(";")[0].trim());
		}
		return StandardCharsets.ISO_8859_1;
	}

	protected static String lerCorpo(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), charset(exchange));
	}

	/** Fields of a query string or of an application/x-www-form-urlencoded body. */
	protected static Map<String, String> lerCampos(String texto, Charset charset) {
		Map<String, String> campos = new LinkedHashMap<>();
		if (texto == null || texto.isEmpty()) {
			return campos;
		}
		for (String par : texto.split("&")) {
			int igual = par.indexOf('=');
			campos.put(URLDecoder.decode(igual < 0 ? par : par.substring(0, igual), charset), igual < 0 ? "" : URLDecoder.decode(par.substring(igual + 1), charset));
		}
		return campos;
	}

	protected static Map<String, String> lerQuery(HttpExchange exchange) {
		return lerCampos(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
	}

	protected static void responder(HttpExchange exchange, int status, Object corpo) throws IOException {
		responder(exchange, status, "application/json; charset=utf-8", json(corpo));
	}

	protected static void responder(HttpExchange exchange, int status, String tipo, String corpo) throws IOException {
		byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", tipo);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream saida = exchange.getResponseBody()) {
			saida.write(bytes);
		}
	}

	/** JSON text of a Map, Collection, String, Number, Boolean or null. */
	protected static String json(Object valor) {
		StringBuilder texto = new StringBuilder();
		escrever(valor, texto);
		return texto.toString();
	}

	private static void escrever(Object valor, StringBuilder texto) {
		if (valor instanceof Map) {
			texto.append('{');
			for (Map.Entry<?, ?> campo : ((Map<?, ?>) valor).entrySet()) {
				texto.append(texto.charAt(texto.length() - 1) == '{' ? "" : ",");
				escrever(String.valueOf(campo.getKey()), texto);
				texto.append(':');
				escrever(campo.getValue(), texto);
			}
			texto.append('}');
		} else if (valor instanceof Collection) {
			texto.append('[');
			for (Object item : (Collection<?>) valor) {
				texto.append(texto.charAt(texto.length() - 1) == '[' ? "" : ",");
				escrever(item, texto);
			}
			texto.append(']');
		} else if (valor instanceof Number || valor instanceof Boolean || valor == null) {
			texto.append(valor);
		} else {
			texto.append('"');
			for (char c : valor.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					texto.append('\\').append(c);
				} else if (c < ' ') {
					texto.append(String.format("\\u%04x", (int) c));
				} else {
					texto.append(c);
				}
			}
			texto.append('"');
		}
	}

	/** Parses JSON into Map (objects, in order), List, String, BigDecimal, Boolean or null. */
	protected static Object lerJson(String texto) {
		LeitorJson leitor = new LeitorJson(texto);
		Object valor = leitor.valor();
		leitor.espacos();
		if (leitor.posicao < texto.length()) {
			throw new IllegalArgumentException("JSON com texto após o fim, posição " + leitor.posicao);
		}
		return valor;
	}

	private static final class LeitorJson {

		private final String texto;
		private int posicao;

		LeitorJson(String texto) {
			this.texto = texto;
		}

		void espacos() {
			while (posicao < texto.length() && Character.isWhitespace(texto.charAt(posicao))) {
				posicao++;
			}
		}

		char proximo() {
			espacos();
			if (posicao >= texto.length()) {
				throw new IllegalArgumentException("JSON incompleto");
			}
			return texto.charAt(posicao);
		}

		void esperar(char c) {
			if (proximo() != c) {
				throw new IllegalArgumentException("JSON: esperado '" + c + "' na posição " + posicao);
			}
			posicao++;
		}

		Object valor() {
			char c = proximo();
			if (c == '{') {
				Map<String, Object> objeto = new LinkedHashMap<>();
				posicao++;
				if (proximo() == '}') {
					posicao++;
					return objeto;
				}
				do {
					String nome = texto();
					esperar(':');
					objeto.put(nome, valor());
				} while (separador('}'));
				return objeto;
			}
			if (c == '[') {
				List<Object> lista = new ArrayList<>();
				posicao++;
				if (proximo() == ']') {
					posicao++;
					return lista;
				}
				do {
					lista.add(valor());
				} while (separador(']'));
				return lista;
			}
			if (c == '"') {
				return texto();
			}
			int inicio = posicao;
			while (posicao < texto.length() && ",}] \t\r\n".indexOf(texto.charAt(posicao)) < 0) {
				posicao++;
			}
			String literal = texto.substring(inicio, posicao);
			switch (literal) {
			case "true":
				return Boolean.TRUE;
			case "false":
				return Boolean.FALSE;
			case "null":
				return null;
			default:
				if (!literal.matches("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?")) {
					throw new IllegalArgumentException("JSON: valor inválido '" + literal + "'");
				}
				return new BigDecimal(literal);
			}
		}

		boolean separador(char fim) {
			char c = proximo();
			posicao++;
			if (c == ',') {
				return true;
			}
			if (c != fim) {
				throw new IllegalArgumentException("JSON: esperado ',' ou '" + fim + "' na posição " + (posicao - 1));
			}
			return false;
		}

		String texto() {
			esperar('"');
			StringBuilder valor = new StringBuilder();
			while (true) {
				char c = texto.charAt(posicao++);
				if (c == '"') {
					return valor.toString();
				}
				if (c == '\\') {
					char escape = texto.charAt(posicao++);
					switch (escape) {
					case 'n':
						valor.append('\n');
						break;
					case 't':
						valor.append('\t');
						break;
					case 'r':
						valor.append('\r');
						break;
					case 'b':
						valor.append('\b');
						break;
					case 'f':
						valor.append('\f');
						break;
					case 'u':
						valor.append((char) Integer.parseInt(texto.substring(posicao, posicao + 4), 16));
						posicao += 4;
						break;
					default:
						valor.append(escape);
					}
				} else {
					valor.append(c);
				}
			}
		}
	}
}
