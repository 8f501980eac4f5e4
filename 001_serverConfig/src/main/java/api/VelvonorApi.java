/*
 * Client for a remote support API that authenticates with an MD5 token derived from the date and
 * reports connection records as form data. getHeader lazily builds that token through
 * generateSecreteCode and caches it in secreteCode; sendDataClient and getIdfromServer send it as
 * the Authorization header. deslogar clears the cache on a 204 reply, so the next call regenerates
 * it. Each public method catches its own exceptions and appends a message to the inherited shared
 * erros list; the connection calls also queue an error dialog.
 */
package api;

import api.utils.Pair;
import api.utils.TypeTransaction;

import helper.MD5Helper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.eclipse.swt.widgets.Display;

import serverConfig.ConnectionModel;

public class VelvonorApi extends ApiAbstract{


	private static final String AUTHORIZATION = "Authorization";
	private static final String ACCEPT = "Accept";

	// -Dsuporte.api.url points the client at another support API (the stand-in on this machine)
	private static final String URL_API = System.getProperty("suporte.api.url", "http://api.company.example/");
	/**
	 * Paths are appended by plain concatenation, so the suporte.api.url value must end with a
	 * slash; without one, "connections/" joins onto the base's last path segment.
	 */
	private static final String URL_API_CONNECTION = URL_API.concat("connections/");

	private static final String CREATE_CONNECTION = "create";
	private static final String GENERATE_NEW_ID = "generate_new_id";
	private static final String UPDATE_CONNECTION = "updateClient";	

	/**
	 * Cached Authorization value; null means none yet, and getHeader fills it on demand.
	 */
	private String secreteCode;
	
	
	/**
	 * Returns at once when a code is cached. Otherwise it posts the form login, records the
	 * server's "errors" value on any status other than 200, and returns the field's current value;
	 * only an exception returns null outright.
	 */
	public String efetuarLogin(){

		if (secreteCode != null)
			return secreteCode;

		String url = URL_API.concat("users/sign_in");

		List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
		urlParameters.add(new BasicNameValuePair("session[email]", "admin@company.example"));
		urlParameters.add(new BasicNameValuePair("session[password]", "PASSWORD_PLACEHOLDER"));
		
		try {
			Pair<Integer, Map<String, String>> retorno = sendPost(url,urlParameters,null);
			
			if(retorno.getLeft()!=HttpStatus.SC_OK)
				erros.add("Ocorreu um erro ao fazer login ".concat(retorno.getRight().get("errors")));
			
			return secreteCode;

		} catch (Exception e) {
			System.err.println(e);
			erros.add("Ocorreu um erro ao tentar chamar função de login.");
		}

		return null;
	}

	/**
	 * Only a 204 reply clears the cached code; any other status leaves it in place and records an
	 * error.
	 */
	public void deslogar(){

		String url = URL_API.concat("users/sign_out");

		Map<String,String> header = new HashMap<String, String>();
		header.put(AUTHORIZATION, secreteCode);


		try {
			Integer retorno = sendDelete(url,header);

			if(retorno==HttpStatus.SC_NO_CONTENT)
				secreteCode=null;
			else
				erros.add("Ocorreu um erro ao fazer logout");

		} catch (Exception e) {
			System.err.println(e);
			erros.add("Ocorreu um erro ao tentar chamar função de deslogar.");
		}

	}

	// Authorization code: MD5 of the current date formatted around a fixed digit sequence
	public void generateSecreteCode(){
		// The result depends only on the current date, but once stored getHeader reuses it until
		// deslogar clears it, even after the date changes.
		String dataFormatada = new SimpleDateFormat("Y00000000000000MMd").format(new Date()); 
		secreteCode = MD5Helper.hash(dataFormatada);
	}

	/**
	 * Maps the transaction type to an endpoint: POST to create, GET to generate_new_id, PUT to
	 * updateClient. Any other value leaves url and retorno null, so nothing is sent and no error
	 * is recorded.
	 */
	public void sendDataClient(final ConnectionModel connectionModel, final TypeTransaction typeTransaction){		


		System.out.println("Enviando os dados da conexão para a API da Acme...");
		try {
			Pair<Integer, Map<String, String>> retorno = null; 
			String url = null;

			if(typeTransaction.equals(TypeTransaction.POST))
				url = URL_API_CONNECTION.concat(CREATE_CONNECTION);
			else if(typeTransaction.equals(TypeTransaction.GET))
				url = URL_API_CONNECTION.concat(GENERATE_NEW_ID);
			else if(typeTransaction.equals(TypeTransaction.PUT))
				url = URL_API_CONNECTION.concat(UPDATE_CONNECTION);


			// Built for every type, but the GET branch sends no body, so these fields reach the
			// server only on POST and PUT. Numbers and booleans go through String.valueOf, so an
			// active flag of true is sent as "true".
			List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();				
			urlParameters.add(new BasicNameValuePair("connection[id_connection]", connectionModel.getId_connection()));
			urlParameters.add(new BasicNameValuePair("connection[cnpj_ip]", connectionModel.getCnpj_ip()));
			urlParameters.add(new BasicNameValuePair("connection[time_connection]", String.valueOf(connectionModel.getTime_connection())));
			urlParameters.add(new BasicNameValuePair("connection[user_name]", connectionModel.getUser_name()));
			urlParameters.add(new BasicNameValuePair("connection[connection_established]",String.valueOf(connectionModel.getConnection_established())));
			urlParameters.add(new BasicNameValuePair("connection[active]",String.valueOf(connectionModel.isActive())));
			
			
			if(typeTransaction.equals(TypeTransaction.POST))
				retorno = sendPost(url, urlParameters, getHeader());			
			else if(typeTransaction.equals(TypeTransaction.GET))
				retorno = sendGet(url,getHeader());	
			else if(typeTransaction.equals(TypeTransaction.PUT))
				retorno = sendPut(url,urlParameters,getHeader());	

			// Both 200 and 201 count as success; any other status appends the server's "errors"
			// value to the shared list. The success message below still prints in both cases.
			if(retorno!=null)
				if(retorno.getLeft()!=HttpStatus.SC_OK && retorno.getLeft()!=HttpStatus.SC_CREATED)
					erros.add("Ocorreu um erro ao tentar enviar dados da conexão. ".concat(retorno.getRight().get("errors")));
			
			System.out.println("Atualizado com sucesso os dados da empresa na API da Acme");
		} catch (final Exception e) {
			// The dialog is queued with asyncExec on the SWT display thread instead of being shown
			// from the calling thread; e is final so the Runnable can read it.
			System.out.println("Ocorreu um erro ao tentar enviar os dados da conexão para a API da Acme." + e.getMessage());
			erros.add("Ocorreu um erro ao tentar enviar os dados da empresa para a API da Acme.");
			
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					JOptionPane.showMessageDialog(null, "Ocorreu um erro ao tentar enviar os dados da conexão para a API da Acme.\n" + e.getMessage());
				}
			});
		}
	}	
	
	/**
	 * Generates the token only when none is cached, then builds a new map on each call holding
	 * Authorization and the vendor Accept type.
	 */
	private Map<String,String> getHeader(){
		if(secreteCode==null)
			generateSecreteCode();
	
		Map<String,String> header = new HashMap<String, String>();
		header.put(AUTHORIZATION, secreteCode);	
		header.put(ACCEPT, "application/vnd.velvonor.v2");
		
		return header;
	}		

	/**
	 * Returns the "id_connection" value from a 200 reply. Any other status records the server's
	 * "errors" value and returns null, and an exception returns null after queuing a dialog.
	 */
	public String getIdfromServer(){


		System.out.println("Enviando os dados da conexão para a API da Acme...");
		String id_connection = null;
		try {

			String url = URL_API_CONNECTION.concat(GENERATE_NEW_ID);
			Pair<Integer, Map<String, String>> retorno = sendGet(url,getHeader());	

			if(retorno.getLeft()==HttpStatus.SC_OK)
				id_connection = retorno.getRight().get("id_connection");
			else 
				erros.add("Ocorreu um erro ao fazer login ".concat(retorno.getRight().get("errors")));

			return id_connection;

		} catch (final Exception e) {
			System.out.println("Ocorreu um erro ao tentar gerar um ID da conexão." + e);

			erros.add("Ocorreu um erro ao tentar gerar um ID da conexão.");
			
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					JOptionPane.showMessageDialog(null, "Ocorreu um erro ao tentar gerar um ID da conexão." + e.getMessage());
				}
			});
		}

		return null;
	}
}
