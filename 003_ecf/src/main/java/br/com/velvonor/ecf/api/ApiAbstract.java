/*
 * Base for HTTP clients that talk to a JSON API through Apache HttpClient. Each send method builds
 * a new client for that one call, applies timeouts and optional headers, runs the request and logs
 * the URL and status code. It then hands the body to a processing method, which joins it into one
 * string and, except in the raw-string variant, parses it with Gson into a Pair of status code and
 * parsed body. DELETE returns only the status. The error list is static, so every instance of
 * every subclass reads and clears the same list.
 */
package br.com.velvonor.ecf.api;

import br.com.velvonor.ecf.aplicacao.utils.Pair;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.log4j.Logger;

public abstract class ApiAbstract {

	/**
	 * The logger is keyed by the runtime class, so log lines carry the concrete subclass name.
	 */
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Static, so one list is shared by all instances; reads through getErros and clears through
	 * limparErros act on the same data everywhere.
	 */
	protected static List<String> erros = Lists.newArrayList();
	protected String msgResponse = "Response Code : ";

	public Pair<Integer, Map<String, String>> sendGet(String url, Map<String, String> headers) throws IOException {

		// The body is read inside this try-with-resources block, before the client is closed at
		// its end.
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpGet request = new HttpGet(url);

		// The default config gives 10000 ms for each timeout.
		request.setConfig(getRequestConfig());

		// A null or empty map sends no extra headers; setHeader replaces any earlier header with
		// the same name.
		if (headers != null && !headers.isEmpty()) {
			for (Entry<String, String> entrada : headers.entrySet()) {
				request.setHeader(entrada.getKey(), entrada.getValue());
			}
		}

		HttpResponse response = client.execute(request);

		log.info("Sending 'GET' request to URL : " + url);
		log.info("" + msgResponse + response.getStatusLine().getStatusCode());

		// With no entity, processarRetorno gets null and parses an empty string, for which Gson
		// returns null, so the map side of the Pair is null.
		return processarRetorno(response.getEntity() != null ? response.getEntity().getContent() : null, response.getStatusLine().getStatusCode());

		}
	}

	public Pair<Integer, List<Map<String, String>>> sendGetList(String url, Map<String, String> headers) throws IOException {

		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpGet request = new HttpGet(url);

		request.setConfig(getRequestConfig());

		if (headers != null && !headers.isEmpty()) {
			for (Entry<String, String> entrada : headers.entrySet()) {
				request.setHeader(entrada.getKey(), entrada.getValue());
			}
		}

		HttpResponse response = client.execute(request);

		log.info("Sending 'GET' request to URL : " + url);
		log.info("" + msgResponse + response.getStatusLine().getStatusCode());

		// Unlike sendGet, this call reads the entity without a null check before building the
		// status/stream Pair.
		return processarRetornoList(new Pair<Integer, InputStream>(response.getStatusLine().getStatusCode(), response.getEntity().getContent()));

		}
	}

	protected Pair<Integer, Map<String, String>> sendPut(String url, List<NameValuePair> urlParameters, Map<String, String> headers) throws IOException {

		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpPut request = new HttpPut(url);

		request.setConfig(getRequestConfig());

		if (headers != null && !headers.isEmpty()) {
			for (Entry<String, String> entrada : headers.entrySet()) {
				request.setHeader(entrada.getKey(), entrada.getValue());
			}
		}

		// A form-encoded body is attached only when parameters are given; otherwise the PUT is
		// sent with no body.
		if (urlParameters != null && !urlParameters.isEmpty()) {
			request.setEntity(new UrlEncodedFormEntity(urlParameters));
		}

		HttpResponse response = client.execute(request);

		log.info("Sending 'PUT' request to URL : " + url);
		log.info("" + msgResponse + response.getStatusLine().getStatusCode());

		return processarRetorno(response.getEntity() != null ? response.getEntity().getContent() : null, response.getStatusLine().getStatusCode());

		}
	}

	protected Integer sendDelete(String url, Map<String, String> headers) throws IOException {

		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpDelete delete = new HttpDelete(url);

		delete.setConfig(getRequestConfig());

		if (headers != null && !headers.isEmpty()) {
			for (Entry<String, String> entrada : headers.entrySet()) {
				delete.setHeader(entrada.getKey(), entrada.getValue());
			}
		}

		HttpResponse response = client.execute(delete);

		log.info("Sending 'DELETE' request to URL : " + url);
		log.info("" + msgResponse + response.getStatusLine().getStatusCode());

		// The response body is never read; only the status code goes back to the caller.
		return response.getStatusLine().getStatusCode();

		}
	}

	protected Pair<Integer, Map<String, String>> sendPost(String url, List<NameValuePair> urlParameters, Map<String, String> headers) throws IOException {

		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpPost post = new HttpPost(url);

		post.setConfig(getRequestConfig());

		if (headers != null && !headers.isEmpty()) {
			for (Entry<String, String> entrada : headers.entrySet()) {
				post.setHeader(entrada.getKey(), entrada.getValue());
			}
		}

		if (urlParameters != null && !urlParameters.isEmpty()) {
			post.setEntity(new UrlEncodedFormEntity(urlParameters));
		}

		HttpResponse response = client.execute(post);

		log.info("Sending 'POST' request to URL : " + url);
		// This logs the entity object's toString rather than the parameter text, and it logs null
		// when no parameters were set.
		log.info("Post parameters : " + post.getEntity());
		log.info("" + msgResponse + response.getStatusLine().getStatusCode());

		return processarRetorno(response.getEntity() != null ? response.getEntity().getContent() : null, response.getStatusLine().getStatusCode());

		}
	}

	/**
	 * The anonymous TypeToken subclass captures the generic Map<String, String> type for Gson;
	 * nested objects or arrays in the JSON make Gson throw.
	 */
	protected Map<String, String> getResultJson(String json) {
		Type type = new TypeToken<Map<String, String>>() {
		}.getType();
		Gson gson = new Gson();

		return gson.fromJson(json, type);

	}

	protected Pair<Integer, Map<String, String>> processarRetorno(InputStream content, int statusCode) throws IOException {

		BufferedReader rd = null;
		StringBuilder result = new StringBuilder();

		if (content != null) {
			// The reader uses the platform default charset, and readLine drops line breaks, which
			// JSON does not need.
			rd = new BufferedReader(new InputStreamReader(content));

			String line = "";
			while ((line = rd.readLine()) != null) {
				result.append(line);
			}
		}

		// The whole raw body is logged at info level before parsing.
		log.info(new StringBuilder("Retorno da API [processando]: ").append(result.toString()).toString());

		Pair<Integer, Map<String, String>> retorno = new Pair<>();
		retorno.setLeft(statusCode);
		retorno.setRight(getResultJson(result.toString()));

		return retorno;

	}

	protected Pair<Integer, List<Map<String, String>>> processarRetornoList(Pair<Integer, InputStream> content) throws IOException {
		try (BufferedReader rd = new BufferedReader(new InputStreamReader(content.getRight()))) {

			StringBuilder result = new StringBuilder();
			String line = "";
			while ((line = rd.readLine()) != null) {
				result.append(line);
			}

			Pair<Integer, List<Map<String, String>>> retorno = new Pair<>();
			retorno.setLeft(content.getLeft());
			// an error response is a single JSON object, not a list
			if (result.toString().contains("errors")) {
				// The check is a substring test on the whole body: for example, a body of
				// {"errors":"x"} becomes a list holding one map {errors=x}.
				retorno.setRight(Lists.newArrayList(getResultJson(result.toString())));
			} else {
				retorno.setRight(getResultJsonList(result.toString()));
			}
			return retorno;
		} catch (IOException e) {
			log.debug("Ocorreu um erro ao processar a lista de retorno", e);
			throw e;

		}

	}

	public Pair<Integer, String> sendGetListString(String url, Map<String, String> headers, Integer timeout) throws IOException {

		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpGet request = new HttpGet(url);

		// A null timeout falls back to the 10000 ms default; any other value is used in
		// milliseconds for all three timeouts.
		if (timeout != null) {
			request.setConfig(getRequestConfig(timeout));
		} else {
			request.setConfig(getRequestConfig());
		}

		if (headers != null && !headers.isEmpty()) {
			for (Entry<String, String> entrada : headers.entrySet()) {
				request.setHeader(entrada.getKey(), entrada.getValue());
			}
		}

		HttpResponse response = client.execute(request);

		log.info("Sending 'GET' request to URL : " + url);
		log.info("" + msgResponse + response.getStatusLine().getStatusCode());

		// The body is returned as raw text with no JSON parsing, so callers decide how to read it.
		return processarRetornoListString(new Pair<Integer, InputStream>(response.getStatusLine().getStatusCode(), response.getEntity().getContent()));

		}
	}

	protected Pair<Integer, String> processarRetornoListString(Pair<Integer, InputStream> content) throws IOException {
		try (BufferedReader rd = new BufferedReader(new InputStreamReader(content.getRight()))) {

			StringBuilder result = new StringBuilder();
			String line = "";
			while ((line = rd.readLine()) != null) {
				result.append(line);
			}

			Pair<Integer, String> retorno = new Pair<>();
			retorno.setLeft(content.getLeft());

			// Lines are appended with no separator, so a multi-line body comes back as a single
			// line.
			retorno.setRight(result.toString());

			return retorno;
		} catch (IOException e) {
			log.debug("Ocorreu um erro ao processar a lista de retorno", e);
			throw e;

		}

	}

	/**
	 * Parses a JSON array of flat objects into one map per element, in array order.
	 */
	protected static List<Map<String, String>> getResultJsonList(String json) {
		Type type = new TypeToken<List<Map<String, String>>>() {
		}.getType();
		Gson gson = new Gson();

		return gson.fromJson(json, type);

	}

	protected RequestConfig getRequestConfig() {
		// 10000 ms, that is 10 seconds, applied to each timeout in the overload below.
		return getRequestConfig(10000);
	}

	protected RequestConfig getRequestConfig(int timeout) {
		// One value covers waiting for a pooled connection, opening the connection and inactivity
		// between data packets on the socket.
		return RequestConfig.custom().setConnectionRequestTimeout(timeout).setConnectTimeout(timeout).setSocketTimeout(timeout).build();
	}

	public List<String> getErros() {
		// A read-only view, not a copy: later additions or clears on the shared static list show
		// through it.
		return Collections.unmodifiableList(erros);
	}

	public void limparErros() {
		// Clears the static list, so errors are emptied for every instance, not only this one.
		erros.clear();
	}

}
