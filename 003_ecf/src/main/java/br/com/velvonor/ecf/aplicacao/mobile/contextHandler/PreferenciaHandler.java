/*
 * Sends the preferences of the logged-in company as UTF-8 JSON with status 200. The entity is
 * refreshed through EntityManagerHelper before MobileHelper serializes it.
 */
package br.com.velvonor.ecf.aplicacao.mobile.contextHandler;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.mobile.MobileHelper;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

public class PreferenciaHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange http) throws IOException {
        Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
        // The refresh comes before serialization, so the JSON is built from the refreshed entity.
        EntityManagerHelper.refresh(preferencia);
        String response = "";
        Headers headersResponse = http.getResponseHeaders();
        headersResponse.set("Content-Type", "application/json;charset=UTF-8");
        response = MobileHelper.objectToJson(preferencia);
        // A length of 0 makes the server stream the body chunked.
        http.sendResponseHeaders(200, 0);
        // Errors while writing the body are logged and not rethrown, after the 200 status has
        // already been sent.
        try (OutputStreamWriter os = new OutputStreamWriter(http.getResponseBody(), StandardCharsets.UTF_8)) {
            os.write(response);
        } catch (Exception e) {
            Logger.getLogger(getClass()).error(e);
        }
    }
}
