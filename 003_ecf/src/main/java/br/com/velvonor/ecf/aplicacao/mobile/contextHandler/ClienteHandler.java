/*
 * Returns clients as JSON. A URI longer than 9 characters is read as a lookup of one client by id;
 * a shorter URI lists every client. The list is refreshed, serialized and sent with status 200.
 */
package br.com.velvonor.ecf.aplicacao.mobile.contextHandler;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.mobile.MobileHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;

import com.google.common.collect.Lists;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;

public class ClienteHandler implements HttpHandler {

	@SneakyThrows
	public void handle(HttpExchange http) throws IOException {
		boolean consultarCliente = false;
		
		String uri = http.getRequestURI().toString();
		
		// The id starts at index 10. For example, "42" at the end of a 12-character URI becomes
		// the id 42.
		if (uri.length() > 9) {
			consultarCliente = true;				
			uri = uri.substring(10, uri.length());				
		}
		
		ClienteFornecedorService clienteService = new ClienteFornecedorService();
		
		List<ClienteFornecedor> clientes = Lists.newArrayList();
		
		if (consultarCliente) {
			ClienteFornecedor cliente = clienteService.find(Long.parseLong(uri));
			if (cliente != null) {
				clientes.add(cliente);
			} else
				throw new IOException();
		} else {
			// Without an id, findAllClientes supplies the whole list.
			clientes = clienteService.findAllClientes();
		}
		
		EntityManagerHelper.refresh(clientes);
	
		String response = "";
		
		Headers headersResponse = http.getResponseHeaders();
		headersResponse.set("Content-Type", "application/json;charset=UTF-8");
	
		response = MobileHelper.objectToJson(clientes);
		
		// A length of 0 means the body is sent in chunks.
		http.sendResponseHeaders(200, 0);			
	
		try (OutputStreamWriter os = new OutputStreamWriter(http.getResponseBody(), StandardCharsets.UTF_8)) {
			os.write(response);
		} catch (Exception e) {
			Logger.getLogger(this.getClass()).error(e);
		}
	}

}
