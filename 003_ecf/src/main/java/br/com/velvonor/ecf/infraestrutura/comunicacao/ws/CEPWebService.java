/*
 * Looks up an address by postal code (CEP) using two public JSON services, Postmon first and
 * ViaCEP as the fallback. Each lookup builds its URL from a configured or default base plus the
 * code run through FormatterHelper.onlyNumber. It rejects HTTP status 400 or above, reads the body
 * with readUntilNull, parses it with Gson and checks isCepValido. A failed Postmon lookup returns
 * null, while a failed ViaCEP lookup throws CEPInvalidoException.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.ws;

import br.com.velvonor.ecf.aplicacao.exceptions.CEPInvalidoException;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IBuscaCEP;
import br.com.velvonor.ecf.dominio.compartilhado.LogradouroPostmon;
import br.com.velvonor.ecf.dominio.compartilhado.LogradouroViaCEP;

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

public class CEPWebService {

    private static Logger log = Logger.getLogger(CEPWebService.class);
    
    /**
     * The constructor throws, so even reflective instantiation fails; only the static methods are
     * usable.
     */
    private CEPWebService() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Any Postmon failure, including an invalid code, becomes null and triggers the ViaCEP
     * attempt. A ViaCEP failure propagates, so the result is either a LogradouroPostmon or a
     * LogradouroViaCEP.
     */
    public static IBuscaCEP getCep(String cep) throws CEPInvalidoException {
        LogradouroPostmon logradouro = getLogradouroPostmon(cep);
        if (logradouro == null) {
            //tentando o via cep
            return getLogradouroViaCEP(cep);
        }
        return logradouro;
    }
    

    public static LogradouroViaCEP getLogradouroViaCEP(String cep) throws CEPInvalidoException {
        try {
            String urlViacep = StringUtils.defaultIfBlank(PropertiesHelper.getProperty("viacep.url"), "http://viacep.com.br") + "/ws/" + FormatterHelper.onlyNumber(cep) + "/json/";
            log.info("URL: " + urlViacep);
            URL url = new URL(urlViacep);
            URLConnection conexao = url.openConnection();
            HttpURLConnection httpConexao = (HttpURLConnection) conexao;
            // getResponseCode sends the request; the cast assumes an http or https URL, and any
            // other scheme throws ClassCastException, which the catch wraps.
            if (httpConexao.getResponseCode() >= 400) {
                throw new CEPInvalidoException();
            }
            String json = readUntilNull(conexao.getInputStream());
            LogradouroViaCEP logradouro = new Gson().fromJson(json, LogradouroViaCEP.class);
            // An empty body makes Gson return null, so this line throws NullPointerException,
            // which the catch turns into CEPInvalidoException.
            if (!logradouro.isCepValido()) {
                throw new CEPInvalidoException();
            }
            return logradouro;

        } catch (Exception e) {
            // Every failure is rethrown as a new CEPInvalidoException carrying only the message,
            // which may be null; the cause and the original type are dropped.
            throw new CEPInvalidoException(e.getMessage());
        }
    }

    public static LogradouroPostmon getLogradouroPostmon(String cep) throws CEPInvalidoException {
        try {
            String urlPostmon = StringUtils.defaultIfBlank(PropertiesHelper.getProperty("postmon.url"), "https://api.postmon.com.br") + "/v1/cep/" + FormatterHelper.onlyNumber(cep);
            log.info("URL: " + urlPostmon);
            URL url = new URL(urlPostmon);
            URLConnection conexao = url.openConnection();
            HttpURLConnection httpConexao = (HttpURLConnection) conexao;
            // Returning null instead of throwing lets getCep fall back to ViaCEP.
            if (httpConexao.getResponseCode() >= 400) {
                return null;
            }
            String json = readUntilNull(conexao.getInputStream());
            LogradouroPostmon logradouro = new Gson().fromJson(json, LogradouroPostmon.class);
            if (!logradouro.isCepValido()) {
                throw new CEPInvalidoException();
            }
            return logradouro;

        } catch (Exception e) {
            // This catch also swallows the CEPInvalidoException thrown above, so an invalid code
            // from Postmon still leads to a ViaCEP attempt.
            return null;
        }
    }

    /**
     * Decodes the stream as UTF-8 and joins lines with no separator, dropping newlines. An
     * IOException partway through is logged and the partial text is returned. The reader is never
     * closed.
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
}
