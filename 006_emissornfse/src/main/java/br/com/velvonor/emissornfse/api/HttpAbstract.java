/*
 * Provides the Apache HttpClient plumbing for API classes such as ApiTecnoSpeed. The constructor
 * rejects a null config, so the protected config is set for every later call. sendPost sends
 * parameters as a UTF-8 form body, while sendGet and sendGetConsulta append them to the URL as a
 * query string. sendPost and sendGet read the whole body into a string through processarRetorno;
 * sendGetConsulta returns the open stream instead. Every request takes its timeouts from
 * getRequestConfig, and connection-refused and unknown-host errors are rethrown as
 * FailedConnectionEmissorNfseException.
 */
package br.com.velvonor.emissornfse.api;

import br.com.velvonor.emissornfse.dominio.emissores.ApiTecnoSpeedConfig;
import br.com.velvonor.emissornfse.dominio.services.exceptions.FailedConnectionEmissorNfseException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.NullConfigTecnoSpeedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.log4j.Logger;

public abstract class HttpAbstract {

	private Logger log = Logger.getLogger(getClass());
	protected static final String AUTHORIZATION = "Authorization";
	/**
	 * Non-null after construction. Subclasses read the URL, credentials and timeout from it.
	 */
	protected ApiTecnoSpeedConfig config;

	public HttpAbstract(ApiTecnoSpeedConfig config) throws NullConfigTecnoSpeedException {
		if (config == null) {
			throw new NullConfigTecnoSpeedException();
		} else {
			this.config = config;
		}
	}

	/**
	 * Each call builds its own client, which try-with-resources closes on return. That is why the
	 * body is read into a string before the method exits.
	 */
	protected String sendPost(String url, List<NameValuePair> parameters, Map<String, String> headers)
			throws IOException {
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
			HttpPost post = new HttpPost(url);
			post.setConfig(getRequestConfig());

			if ((headers != null) && !headers.isEmpty()) {
				log.info("Inserindo os Headers da requição");
				for (Map.Entry<String, String> entrada : headers.entrySet()) {
					// addHeader appends headers, so a name repeated in the map would be sent
					// twice. createRequest uses setHeader instead.
					post.addHeader(entrada.getKey(), entrada.getValue());
				}
			}

			// With no parameters the POST is sent without a body, and the log line below then
			// prints null for the entity.
			if ((parameters != null) && !parameters.isEmpty()) {
				log.info("Inserindo os Parameters da requisição");
				post.setEntity(new UrlEncodedFormEntity(parameters, StandardCharsets.UTF_8));
			}

			HttpResponse response = client.execute(post);

			String retorno = processarRetorno(response.getEntity().getContent());

			log.info("Sending 'POST' request to URL : " + url);
			log.info("Post parameters : " + post.getEntity());
			log.info("Response Code 'POST' : " + retorno);

			return retorno;
		} catch (HttpHostConnectException e) {
			log.debug("Ocorreu um erro na requisição POST", e);
			throw new FailedConnectionEmissorNfseException(
					"Verifique se o serviço do Manager eDoc está ativo, caso utilize." + "\nExceção: " + e.getMessage(),
					e);
		} catch (UnknownHostException e) {
			log.debug("Ocorreu um erro na requisição POST", e);
			throw new FailedConnectionEmissorNfseException("\nExceção: " + e.getMessage(), e);
		}
	}

	public String sendGet(String url, List<NameValuePair> parameters, Map<String, String> headers) throws IOException {
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {

			if ((parameters != null) && !parameters.isEmpty()) {
				log.info("Adicionando os params no URL da requisição");
				// For parameters a=1 and b="x y" the URL gets "?a=1&b=x+y", because spaces are
				// form-encoded as '+'.
				url += "?" + URLEncodedUtils.format(parameters, '&', StandardCharsets.UTF_8);
			}

			HttpResponse response = client.execute(createRequest(url, headers));

			String retorno = processarRetorno(response.getEntity().getContent());

			log.info("Sending 'GET' request to URL : " + url);
			log.info("Response Code 'GET' : " + retorno);

			return retorno;
		} catch (HttpHostConnectException e) {
			log.debug("Ocorreu um erro na requisição GET", e);
			throw new FailedConnectionEmissorNfseException(
					"verifique se o serviço do Manager eDoc está ativo, caso utilize." + "\nExceção: " + e.getMessage(),
					e);
		} catch (UnknownHostException e) {
			log.debug("Ocorreu um erro na requisição GET", e);
			throw new FailedConnectionEmissorNfseException("\nExceção: " + e.getMessage(), e);
		}
	}

	/**
	 * The client is not in a try-with-resources block and the body is not read here. The caller
	 * receives the live content stream and must consume and close it.
	 */
	public InputStream sendGetConsulta(String url, List<NameValuePair> parameters, Map<String, String> headers)
			throws IOException {
		try {
			if ((parameters != null) && !parameters.isEmpty()) {
				log.info("Adicionando os params no URL da requisição");
				url += "?" + URLEncodedUtils.format(parameters, '&', StandardCharsets.UTF_8);
			}

			HttpClient client = HttpClientBuilder.create().build();
			HttpResponse response = client.execute(createRequest(url, headers));

			log.info("Sending 'GET' request to URL : " + url);
			// Logs the entity's toString rather than its content, so the stream stays unread for
			// the caller.
			log.info("Response Code 'GET' : " + response.getEntity().toString());

			return response.getEntity().getContent();
		} catch (HttpHostConnectException e) {
			log.debug("Ocorreu um erro na requisição GET Consulta", e);
			throw new FailedConnectionEmissorNfseException(
					"verifique se o serviço do Manager eDoc está ativo, caso utilize." + "\nExceção: " + e.getMessage(),
					e);
		} catch (UnknownHostException e) {
			log.debug("Ocorreu um erro na requisição GET Consulta", e);
			throw new FailedConnectionEmissorNfseException("\nExceção: " + e.getMessage(), e);
		}
	}

	/**
	 * setHeader replaces any earlier header with the same name. Each call gets the per-request
	 * timeouts.
	 */
	protected HttpGet createRequest(String url, Map<String, String> headers) {
		HttpGet request = new HttpGet(url);
		request.setConfig(getRequestConfig());

		if ((headers != null) && !headers.isEmpty()) {
			log.info("Inserindo os Headers da requição");
			for (Map.Entry<String, String> entrada : headers.entrySet()) {
				request.setHeader(entrada.getKey(), entrada.getValue());
			}

			return request;
		}

		return request;
	}

	/**
	 * Decodes the body as ISO-8859-1 and joins its lines with no separator, so line breaks are
	 * lost. Null content yields an empty string.
	 */
	protected String processarRetorno(InputStream content) throws IOException {
		StringBuilder result = new StringBuilder();

		if (content != null) {
			BufferedReader rd = new BufferedReader(new InputStreamReader(content, StandardCharsets.ISO_8859_1));

			String line = "";
			while ((line = rd.readLine()) != null) {
				result.append(line);
			}
		}
		this.log.debug("Retorno da API [processando]: " + result.toString());
		return result.toString();
	}

	/**
	 * For user "u" and password "p" the string "u:p" encodes to "Basic dTpw". The bytes come from
	 * the platform default charset.
	 */
	protected String getBasicAuthEncoded(String usuario, String senha) {
		log.info("Obtendo a autenticação do tipo Basic Auth para conexão com a API");
		String authStr = usuario + ":" + senha;

		return "Basic " + Base64.encodeBase64String(authStr.getBytes());
	}

	/**
	 * The single configured value is used for the pool lease, connect and socket read timeouts.
	 * HttpClient reads it as milliseconds, and zero means no timeout.
	 */
	protected RequestConfig getRequestConfig() {
		log.info("Criando as configurações para a requisção da API");

		int timedout = config.getTimeOutComunicacao();

		RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(timedout)
				.setConnectTimeout(timedout).setSocketTimeout(timedout).build();

		return requestConfig;
	}
}
