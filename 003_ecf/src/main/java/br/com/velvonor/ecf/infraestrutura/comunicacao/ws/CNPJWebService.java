/*
 * Fetches company registration data for a CNPJ from a JSON service at the receitaws.url base (or a
 * default) plus "/v1/cnpj/" and the number. A 200 response is parsed by Gson into
 * DadosCnpjReceita. Statuses 429 and 504 get fixed messages, and any other status uses the error
 * body as the message. Every failure leaves as CNPJWebServiceException.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.ws;

import br.com.velvonor.ecf.aplicacao.exceptions.CNPJWebServiceException;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.dominio.compartilhado.DadosCnpjReceita;

import com.google.common.base.Charsets;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class CNPJWebService {
    
    /**
     * The protected constructor throws, so neither this class nor any subclass can be
     * instantiated.
     */
    protected CNPJWebService() {
        throw new IllegalStateException("Utility class");
    }

    private static Logger log = Logger.getLogger(CNPJWebService.class);
    /**
     * The base URL is computed once at class initialization, so later changes to the property have
     * no effect until the class is reloaded.
     */
    private static String CNPJ_WEBSERVICE_LINK = StringUtils.defaultIfBlank(PropertiesHelper.getProperty("receitaws.url"), "http://www.receitaws.com.br") + "/v1/cnpj/";

    public static DadosCnpjReceita getDadosCNPJWebService(String cnpj) throws CNPJWebServiceException {
        try {
            
            String urlConsulta = CNPJ_WEBSERVICE_LINK + FormatterHelper.onlyNumber(cnpj);

            log.info("Buscando no WebService... URL: " + urlConsulta);

            URL url = new URL(urlConsulta);

            URLConnection conexao = url.openConnection();
            HttpURLConnection httpsConexao = (HttpURLConnection) conexao;
            if (httpsConexao.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String json = readUntilNull(conexao.getInputStream());
                log.info("conteudo do JSON:\n" + json);
                // A 200 response with an empty body makes Gson return null, so the method returns
                // null rather than throwing.
                return new Gson().fromJson(json, DadosCnpjReceita.class);
            } else {
                log.info("Cód: " + httpsConexao.getResponseCode() + " resposta: " + httpsConexao.getResponseMessage());
                // For example, 429 gives the rate-limit message, 504 gives the not-found message,
                // and a 500 uses the error body text.
                if (httpsConexao.getResponseCode() == 429) {
                    throw new CNPJWebServiceException("Limite de requisições atingido. Tente novamente dentro de alguns segundos.");
                } else if (httpsConexao.getResponseCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                    throw new CNPJWebServiceException("Não foi possível localizar o CNPJ, verifique se esta correto e tente novamente.");
                }
                // getErrorStream may return null when the server sent no body; the reader then
                // throws NullPointerException, which ends as a CNPJWebServiceException with a null
                // message.
                throw new CNPJWebServiceException(getHttpError(httpsConexao));
            }

        } catch (Exception e) {
            // The CNPJWebServiceException thrown above is also caught and wrapped again; its
            // message survives, but the cause chain does not.
            throw new CNPJWebServiceException(e.getMessage());
        }
    }

    /**
     * Joins UTF-8 lines with no separator, logs an IOException and returns whatever was read, and
     * does not close the stream.
     */
    private static String readUntilNull(InputStream is) {
        InputStreamReader isr = new InputStreamReader(is, Charsets.UTF_8);
        BufferedReader rd = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            log.error(e);
        }
        return sb.toString();
    }

    private static String getHttpError(HttpURLConnection httpConexao) {
        return readUntilNull(httpConexao.getErrorStream());
    }
}
