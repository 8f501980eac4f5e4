/*
 * Returns subdepartments as a JSON list for any request method. /subdepartamento lists all of
 * them, and /subdepartamento/{id} returns a list holding that one. An unknown id throws before any
 * headers are sent.
 */
package br.com.velvonor.ecf.aplicacao.mobile.contextHandler;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.mobile.MobileHelper;
import br.com.velvonor.ecf.aplicacao.services.SubdepartamentoService;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;

import com.google.common.collect.Lists;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;

public class SubdepartamentoHandler implements HttpHandler {

    @Override
    @SneakyThrows
    public void handle(HttpExchange http) throws IOException {
        boolean consultarSubDepartamento = false;
        String uri = http.getRequestURI().toString();
        // Com id na URI (/subdepartamento/{id}) consulta apenas um subdepartamento
        if (uri.length() > "/subdepartamento".length()) {
            consultarSubDepartamento = true;
            uri = uri.substring("/subdepartamento/".length(), uri.length());
        }
        SubdepartamentoService subdepartamentoService = new SubdepartamentoService();
        List<Subdepartamento> subdepartamentos = Lists.newArrayList();

        if (consultarSubDepartamento) {
            Subdepartamento subdepartamento = subdepartamentoService.find(Long.parseLong(uri));
            if (subdepartamento == null) {
                // The IOException leaves through @SneakyThrows before headers are sent, so no JSON
                // reply is written.
                throw new IOException();
            }
            subdepartamentos.add(subdepartamento);
        } else {
            subdepartamentos = subdepartamentoService.findAll();
        }
        // Entities are refreshed from the database before serializing.
        EntityManagerHelper.refresh(subdepartamentos);
        String response = "";
        Headers headersResponse = http.getResponseHeaders();
        headersResponse.set("Content-Type", "application/json;charset=UTF-8");
        response = MobileHelper.objectToJson(subdepartamentos);
        // A length of 0 makes the body chunked; closing the writer below ends it.
        http.sendResponseHeaders(HttpURLConnection.HTTP_OK, 0);

        try (OutputStreamWriter saida = new OutputStreamWriter(http.getResponseBody(), StandardCharsets.UTF_8)) {
            saida.write(response);
        } catch (Exception e) {
            Logger.getLogger(getClass()).error(e);
        }
    }

}
