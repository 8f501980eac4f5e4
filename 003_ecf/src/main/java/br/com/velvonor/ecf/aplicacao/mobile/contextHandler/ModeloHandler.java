/*
 * Returns a single table from the full table list as a JSON object: the one at index 5, or the
 * last one when fewer than six exist. It is written as UTF-8 with status 200.
 */
package br.com.velvonor.ecf.aplicacao.mobile.contextHandler;

import br.com.velvonor.ecf.aplicacao.mobile.MobileHelper;
import br.com.velvonor.ecf.aplicacao.services.MesaService;
import br.com.velvonor.ecf.dominio.modelo.mesa.Mesa;

import com.google.common.collect.Lists;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.log4j.Logger;

public class ModeloHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange http) throws IOException {
        MesaService mesaService = new MesaService();
        List<Mesa> mesas = Lists.newArrayList();
        mesas = mesaService.findAll();
        String response = "";
        Headers headersResponse = http.getResponseHeaders();
        headersResponse.set("Content-Type", "application/json; charset=UTF-8");
        if (!mesas.isEmpty()) {
            // Math.min caps the index at the last element. With 3 tables index 2 is sent, and with
            // 10 tables index 5 is sent; an empty list leaves the body empty.
            response = MobileHelper.objectToJson(mesas.get(Math.min(5, mesas.size() - 1)));
        }
        System.out.println("Response" + response);
        http.sendResponseHeaders(200, 0);
        // Closing the writer closes the response body and ends the exchange, and write failures
        // are only logged.
        try (OutputStreamWriter os = new OutputStreamWriter(http.getResponseBody(), StandardCharsets.UTF_8)) {
            os.write(response);
        } catch (Exception e) {
            Logger.getLogger(getClass()).error(e);
        }
    }
}
