/*
 * Sends the gourmet parameters of the logged-in company as UTF-8 JSON with status 200. The entity
 * is refreshed through EntityManagerHelper before MobileHelper serializes it.
 */
package br.com.velvonor.ecf.aplicacao.mobile.contextHandler;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosGourmetException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.mobile.MobileHelper;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet.ParametroGourmet;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

public class ParametroGourmetHandler implements HttpHandler {

    /**
     * Logger for this handler, created once in the constructor and used when the parameters are
     * missing.
     */
    private Logger log;

    public ParametroGourmetHandler() {
        this.log = Logger.getLogger(ParametroGourmetHandler.class);
    }
    
    @Override
    public void handle(HttpExchange http) throws IOException {
        // A blank instance is the fallback. If the lookup throws ParametrosGourmetException, the
        // error is logged and this empty object is refreshed and serialized instead of the request
        // failing.
        ParametroGourmet parametro = new ParametroGourmet(); 
        try {
            parametro = EmpresaHelper.getParametrosGourmetEmpresaLogada();
        } catch (ParametrosGourmetException ex) {
            log.error("Não existe parâmetros do gourmet para empresa", ex);
        }
        EntityManagerHelper.refresh(parametro);
        String response = "";
        Headers headersResponse = http.getResponseHeaders();
        headersResponse.set("Content-Type", "application/json;charset=UTF-8");
        response = MobileHelper.objectToJson(parametro);
        // A length of 0 lets the server send the body chunked without knowing the JSON size.
        http.sendResponseHeaders(200, 0);
        try (OutputStreamWriter os = new OutputStreamWriter(http.getResponseBody(), StandardCharsets.UTF_8)) {
            os.write(response);
        } catch (Exception e) {
            Logger.getLogger(getClass()).error(e);
        }
    }
}
