/*
 * Subclasses build a GET or a POST and pass it to executar. That method sets fixed timeouts and
 * the caller's headers, runs the request on a new client, and returns a Pair of the status code
 * and the decoded body. An error status such as 401 or 500 does not throw: it comes back in the
 * left side of the pair. Network failures and bodies Gson cannot read do throw.
 */
package br.com.velvonor.webservice.common;

import br.com.velvonor.webservice.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

/**
 * Chamadas HTTP dos web services de cobrança. A resposta volta como o código HTTP e o corpo JSON
 * lido como mapa de texto (null quando vazio).
 */
public abstract class ApiAbstract {

	private Logger log = Logger.getLogger(ApiAbstract.class);

	/**
	 * The GET has no body, so only the URL and headers reach executar.
	 */
	protected Pair<Integer, Map<String, String>> sendGet(String url, Map<String, String> headers) throws IOException {
		return executar(new HttpGet(url), headers);
	}

	/**
	 * Envia os parâmetros como formulário ou, quando há corpo, o JSON.
	 */
	protected Pair<Integer, Map<String, String>> sendPost(String url, List<NameValuePair> parameters, Map<String, String> headers,
			JsonObject body) throws IOException {
		HttpPost post = new HttpPost(url);
		if (parameters != null && !parameters.isEmpty()) {
			post.setEntity(new UrlEncodedFormEntity(parameters, StandardCharsets.UTF_8));
		}
		// setEntity keeps only the last entity set. When both form parameters and a JSON body are
		// given, the JSON replaces the form. When neither is given, the POST is sent with no body.
		if (body != null) {
			post.setEntity(new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
		}
		return executar(post, headers);
	}

	private Pair<Integer, Map<String, String>> executar(HttpRequestBase request, Map<String, String> headers) throws IOException {
		// Each of three limits is 20 seconds: waiting for a connection from the pool, opening the
		// connection, and waiting between packets. A limit that runs out ends in an IOException
		// from execute.
		request.setConfig(RequestConfig.custom().setConnectionRequestTimeout(20000).setConnectTimeout(20000).setSocketTimeout(20000).build());
		if (headers != null) {
			// setHeader replaces any header already set under the same name, so a later entry for
			// the same key wins.
			for (Map.Entry<String, String> entrada : headers.entrySet()) {
				request.setHeader(entrada.getKey(), entrada.getValue());
			}
		}
		// A new client is built for every call and closed when the block ends. The body is read
		// before the close, because the stream cannot be read after it.
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
			HttpResponse response = client.execute(request);
			String conteudo = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8) : "";
			log.info(request.getMethod() + " " + request.getURI() + " : " + response.getStatusLine().getStatusCode());

			Type type = new TypeToken<Map<String, String>>() {
			}.getType();
			Pair<Integer, Map<String, String>> retorno = new Pair<Integer, Map<String, String>>();
			retorno.setLeft(response.getStatusLine().getStatusCode());
			// The body must be a JSON object whose values Gson can read as strings. Nested objects
			// or arrays, or text that is not JSON, make fromJson throw.
			retorno.setRight(new Gson().<Map<String, String>>fromJson(conteudo, type));
			return retorno;
		}
	}

}
