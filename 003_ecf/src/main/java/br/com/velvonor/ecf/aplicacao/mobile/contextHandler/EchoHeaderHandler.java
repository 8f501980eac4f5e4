/*
 * Echoes the request headers back as plain text, one "name=[values]" line per header, with an
 * exact Content-Length.
 */
package br.com.velvonor.ecf.aplicacao.mobile.contextHandler;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;

public class EchoHeaderHandler implements HttpHandler {

	@SneakyThrows
	public void handle(HttpExchange http) throws IOException {
		Headers headers = http.getRequestHeaders();
		Set<Map.Entry<String, List<String>>> entries = headers.entrySet();
		
		String response = "";
		
		for (Map.Entry<String, List<String>> entry : entries) {
			// Each entry prints as its key, "=", and its value list in brackets, for example
			// "Host=[localhost]".
			response += entry.toString() + "\n";
		}
		
		// The length is counted in UTF-8 bytes to match the writer below, so the declared size
		// equals the bytes actually written.
		http.sendResponseHeaders(200, response.getBytes(StandardCharsets.UTF_8).length);	

		try (OutputStreamWriter os = new OutputStreamWriter(http.getResponseBody(), StandardCharsets.UTF_8)) {
			os.write(response);
		} catch (Exception e) {
			Logger.getLogger(this.getClass()).error(e);
		}
	}

}
