/*
 * Serves dining tables as a JSON array. A numeric suffix after the route prefix selects one table
 * by number; otherwise all tables are loaded. The list is refreshed through EntityManagerHelper,
 * serialized by MobileHelper and written as UTF-8 with status 200.
 */
package br.com.velvonor.ecf.aplicacao.mobile.contextHandler;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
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

public class MesaHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange http) throws IOException {
        boolean consultarMesa = false;
        String uri = http.getRequestURI().toString();
        // Havendo um número após o prefixo da rota, consulta apenas essa mesa
        if (uri.length() > 5) {
            consultarMesa = true;
            uri = uri.substring(6, uri.length());
        }
        MesaService mesaService = new MesaService();
        List<Mesa> mesas = Lists.newArrayList();
        if (consultarMesa) {
            Mesa mesa = mesaService.findNumero(Long.parseLong(uri));
            if (mesa == null) {
                // An unknown number ends the exchange with an IOException before any header is
                // sent.
                throw new IOException();
            }
            mesas.add(mesa);
        } else {
            mesas = mesaService.findAll();
        }
        EntityManagerHelper.refresh(mesas);
        String response = "";
        Headers headersResponse = http.getResponseHeaders();
        headersResponse.set("Content-Type", "application/json;charset=UTF-8");
        response = MobileHelper.objectToJson(mesas);
        // A length of 0 makes the server stream the body chunked, so the JSON size need not be
        // known first.
        http.sendResponseHeaders(200, 0);
        try (OutputStreamWriter os = new OutputStreamWriter(http.getResponseBody(), StandardCharsets.UTF_8)) {
            os.write(response);
        } catch (Exception e) {
            Logger.getLogger(getClass()).error(e);
        }
    }
}
