/*
 * Serves files for GET requests under /alhambra from a folder fixed when the handler is built.
 * Each request maps the URI path after the context onto that folder, and falls back to index.html
 * for the bare context or for a directory. It answers 405, 404 or 500 as plain UTF-8 text through
 * responder, or 200 with the file bytes and a type guessed from the file extension.
 */
package br.com.velvonor.ecf.aplicacao.mobile.contextHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.log4j.Logger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Arquivos estáticos do aplicativo web dos garçons: /alhambra/caminho é servido da pasta alhambra
 * do diretório de trabalho (/alhambra sozinho abre o index.html). Caminhos fora da pasta são
 * recusados.
 */
public class StaticFileHandler implements HttpHandler {

	private static final String CONTEXTO = "/alhambra";

	/**
	 * Made absolute and normalized once, so the startsWith check below compares it with resolved
	 * paths that were normalized the same way.
	 */
	private final Path raiz = Paths.get(System.getProperty("user.dir"), "alhambra").toAbsolutePath().normalize();

	@Override
	public void handle(HttpExchange http) throws IOException {
		try {
			String caminho = http.getRequestURI().getPath();
			// Drops the context and the slash after it: /alhambra/css/a.css gives css/a.css, while
			// /alhambra gives the empty string.
			String relativo = caminho.length() > CONTEXTO.length() ? caminho.substring(CONTEXTO.length() + 1) : "";
			Path arquivo = raiz.resolve(relativo.isEmpty() ? "index.html" : relativo).normalize();
			if (Files.isDirectory(arquivo)) {
				arquivo = arquivo.resolve("index.html");
			}
			if (!"GET".equalsIgnoreCase(http.getRequestMethod())) {
				responder(http, 405, "Método não permitido");
				return;
			}
			// Paths that normalize outside the folder, such as ../x, fail startsWith and get the
			// same 404 as a missing file or a directory with no index.html.
			if (!arquivo.startsWith(raiz) || !Files.isRegularFile(arquivo)) {
				responder(http, 404, "Arquivo não encontrado");
				return;
			}
			String tipo = URLConnection.guessContentTypeFromName(arquivo.getFileName().toString());
			http.getResponseHeaders().set("Content-Type", tipo != null ? tipo : "application/octet-stream");
			http.sendResponseHeaders(200, Files.size(arquivo));
			try (OutputStream saida = http.getResponseBody()) {
				Files.copy(arquivo, saida);
			}
		} catch (IOException | RuntimeException e) {
			Logger.getLogger(getClass()).error("Erro ao servir arquivo estático", e);
			responder(http, 500, "Erro ao ler o arquivo");
		}
	}

	private static void responder(HttpExchange http, int codigo, String mensagem) throws IOException {
		byte[] corpo = mensagem.getBytes(StandardCharsets.UTF_8);
		http.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		http.sendResponseHeaders(codigo, corpo.length);
		try (OutputStream saida = http.getResponseBody()) {
			saida.write(corpo);
		}
	}
}
