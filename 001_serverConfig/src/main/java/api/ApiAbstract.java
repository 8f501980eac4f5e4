/*
 * Sends HTTP requests with Apache HttpClient for subclasses and turns each reply into a status
 * code paired with a flat JSON map. Each send method builds a new client per call, applies the
 * shared 20-second timeouts and the caller's headers, executes, and logs to standard error. For
 * GET, PUT and POST it then hands the body stream to processarRetorno, which reads and parses it;
 * DELETE returns only the status. Subclasses record failures in the static erros list, which every
 * instance shares, which callers read through getErros and which limparErros resets.
 */
package api;

import api.utils.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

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

public abstract class ApiAbstract {

	/**
	 * Static, so one plain ArrayList, with no locking, collects messages from every subclass
	 * instance.
	 */
	protected static List<String> erros = new ArrayList<String>();
	private String msgResponse = "Response Code : ";
	
	/**
	 * Null or empty headers are skipped, and each entry goes through setHeader, which replaces any
	 * header of that name. An IOException from connecting or reading reaches the caller.
	 */
	public Pair<Integer,Map<String,String>> sendGet(String url, Map<String,String> headers) throws IOException{
		
		// The client closes when this block exits, so the body must be read inside it;
		// processarRetorno runs as part of the return, before the close.
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpGet request = new HttpGet(url);
		request.setConfig(getRequestConfig());
		
		if(headers!=null)
			if(!headers.isEmpty())
				for (Map.Entry<String, String> entrada : headers.entrySet()) {
				    request.setHeader(entrada.getKey(),entrada.getValue());
				}

		HttpResponse response = client.execute(request);

		System.err.println("Sending 'GET' request to URL : " + url);
		System.err.println(msgResponse + response.getStatusLine().getStatusCode());

		// A response without an entity passes null, which processarRetorno treats as an empty
		// body.
		return processarRetorno((response.getEntity()!=null)?response.getEntity().getContent():null,response.getStatusLine().getStatusCode());
		}
	}
	
	/**
	 * Form parameters, when present and non-empty, become a URL-encoded body; otherwise the PUT is
	 * sent without one.
	 */
	protected Pair<Integer,Map<String,String>> sendPut(String url, List<NameValuePair> parameters, Map<String,String> headers) throws IOException{		
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpPut request = new HttpPut(url);
		request.setConfig(getRequestConfig());
		
		if(headers!=null)
			if(!headers.isEmpty())
				for (Map.Entry<String, String> entrada : headers.entrySet()) {
				    request.setHeader(entrada.getKey(),entrada.getValue());
				}

		if(parameters!=null)
			if(!parameters.isEmpty())
				request.setEntity(new UrlEncodedFormEntity(parameters));
		
				
		HttpResponse response = client.execute(request);
		
		System.err.println("Sending 'PUT' request to URL : " + url);
		System.err.println(msgResponse + response.getStatusLine().getStatusCode());

		return processarRetorno((response.getEntity()!=null)?response.getEntity().getContent():null,response.getStatusLine().getStatusCode());
		}
	}
	
	/**
	 * Only the status code is returned; any response body is left unread and dropped when the
	 * client closes.
	 */
	protected Integer sendDelete(String url,Map<String,String> headers) throws IOException{
		
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpDelete delete = new HttpDelete(url);
		delete.setConfig(getRequestConfig());
		
		if(headers!=null)
			if(!headers.isEmpty())
				for (Map.Entry<String, String> entrada : headers.entrySet()) {
				    delete.setHeader(entrada.getKey(),entrada.getValue());
				}

		HttpResponse response = client.execute(delete);
		
		System.err.println("Sending 'DELETE' request to URL : " + url);
		System.err.println(msgResponse + response.getStatusLine().getStatusCode());

		return response.getStatusLine().getStatusCode();
		}
	}
	
	/**
	 * Same flow as sendPut but with POST; the logged parameters line prints the entity object,
	 * which is null when no parameters were given.
	 */
	protected Pair<Integer,Map<String,String>> sendPost(String url, List<NameValuePair> parameters, Map<String,String> headers) throws IOException{

		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpPost post = new HttpPost(url);
		post.setConfig(getRequestConfig());

		if(headers!=null)
			if(!headers.isEmpty())
				for (Map.Entry<String, String> entrada : headers.entrySet()) {
				    post.setHeader(entrada.getKey(),entrada.getValue());
				}  
		
		if(parameters!=null)
			if(!parameters.isEmpty())
				post.setEntity(new UrlEncodedFormEntity(parameters));
		
		HttpResponse response = client.execute(post);
		
		System.err.println("Sending 'POST' request to URL : " + url);
		System.err.println("Post parameters : " + post.getEntity());
		System.err.println(msgResponse + response.getStatusLine().getStatusCode());

		return processarRetorno((response.getEntity()!=null)?response.getEntity().getContent():null,response.getStatusLine().getStatusCode());
		}
	}

	/**
	 * Gson throws on a body that is not a JSON object of string-readable values, and that
	 * exception reaches the send method's caller.
	 */
	protected Map<String, String> getResultJson(String json){
		Type type = new TypeToken<Map<String, String>>(){}.getType();
		Gson gson = new Gson();
		return gson.fromJson(json, type);
	}
	
	/**
	 * Lines are joined without separators, so a body of "{", "\"id\":\"7\"" and "}" on three lines
	 * parses as {"id":"7"}. Bytes are decoded with the platform default charset.
	 */
	protected Pair<Integer,Map<String,String>> processarRetorno(InputStream content, int statusCode) throws IOException{
		
		StringBuilder result = new StringBuilder();
		
		if (content!=null){
			BufferedReader rd = new BufferedReader(new InputStreamReader(content));
			String line = "";
			while ((line = rd.readLine()) != null) {
				result.append(line);
			}
		}
			
		System.err.println("Retorno da API [processando]: " + result.toString());
		
		Pair<Integer, Map<String, String>> retorno = new Pair<Integer, Map<String, String>>();
		
		retorno.setLeft(statusCode);
		retorno.setRight(getResultJson(result.toString()));
		return retorno;
	}
	
	/**
	 * Each limit is 20000 ms, i.e. 20 seconds: leasing a connection, opening it, and waiting for
	 * data on the socket.
	 */
	protected RequestConfig getRequestConfig (){
		return RequestConfig.custom()
				.setConnectionRequestTimeout(20000)
				.setConnectTimeout(20000)
				.setSocketTimeout(20000)
				.build();
	}
	
	/**
	 * Returns a read-only view, not a copy, so later additions show through while callers cannot
	 * change it.
	 */
	public static List<String> getErros() {
		return Collections.unmodifiableList(erros);
	}
	
	/**
	 * Clears the shared static list, emptying it for every instance, not only this one.
	 */
	public void limparErros(){
		erros.clear();
	}
}
