/*
 * Answers with a short HTML line stating the port the server was started on, which is passed in
 * through the constructor.
 */
package br.com.velvonor.ecf.aplicacao.mobile.contextHandler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

public class RootHandler implements HttpHandler {

    int porta;

    public RootHandler(int porta) {
        this.porta = porta;
    }

    @Override
    public void handle(HttpExchange http) throws IOException {
        String response = "<h1> Servidor gourmet iniciado na porta: </h1>" + porta;
        // Here the exact length is sent. It equals the UTF-8 byte count because every character in
        // the text is ASCII.
        http.sendResponseHeaders(200, response.length());
        try (OutputStreamWriter os = new OutputStreamWriter(http.getResponseBody(), StandardCharsets.UTF_8)) {
            os.write(response);
        } catch (Exception e) {
            Logger.getLogger(getClass()).error(e);
        }
    }

}
