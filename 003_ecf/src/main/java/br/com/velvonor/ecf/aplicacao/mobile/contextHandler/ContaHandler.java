/*
 * Returns bills as JSON. A URI longer than 13 characters is read as a lookup of one bill by id; a
 * shorter URI lists only the open bills. The result is refreshed, serialized and sent with status
 * 200.
 */
package br.com.velvonor.ecf.aplicacao.mobile.contextHandler;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.mobile.MobileHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaGourmetService;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;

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

public class ContaHandler implements HttpHandler {

	@SneakyThrows
	public void handle(HttpExchange http) throws IOException {
		boolean consultarConta = false;
		
		String uri = http.getRequestURI().toString();
		
		// The id begins at index 14. For example, a 16-character URI ending in "07" gives the id
		// 7.
		if (uri.length() > 13) {
			consultarConta = true;				
			uri = uri.substring(14, uri.length());				
		}
		
		ContaGourmetService contaGourmetService = new ContaGourmetService();
		
		List<ContaGourmet> contas = Lists.newArrayList();
		
		if (consultarConta) {
			ContaGourmet contaGourmet = contaGourmetService.find(Long.parseLong(uri));
			if (contaGourmet != null) {
				contas.add(contaGourmet);
			} else
				throw new IOException();
		} else {
			// Without an id, only open bills are returned, not every bill.
			contas = contaGourmetService.findAllContasAbertas();
		}
		
		EntityManagerHelper.refresh(contas);
	
		String response = "";
		
		Headers headersResponse = http.getResponseHeaders();
		headersResponse.set("Content-Type", "application/json;charset=UTF-8");
	
		response = MobileHelper.objectToJson(contas);
		
		http.sendResponseHeaders(200, 0);			
	
		try (OutputStreamWriter os = new OutputStreamWriter(http.getResponseBody(), StandardCharsets.UTF_8)) {
			os.write(response);
		} catch (Exception e) {
			Logger.getLogger(this.getClass()).error(e);
		}
	}

}
