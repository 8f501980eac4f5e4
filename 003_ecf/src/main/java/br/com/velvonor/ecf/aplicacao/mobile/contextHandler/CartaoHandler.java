/*
 * Returns consumption cards as JSON. A URI longer than 7 characters is read as a lookup of one
 * card by internal number; a shorter URI lists all cards. The result is refreshed, serialized and
 * sent with status 200.
 */
package br.com.velvonor.ecf.aplicacao.mobile.contextHandler;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.mobile.MobileHelper;
import br.com.velvonor.ecf.aplicacao.services.CartaoConsumoService;
import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumo;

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

public class CartaoHandler implements HttpHandler {

	@SneakyThrows
	public void handle(HttpExchange http) throws IOException {
		boolean consultarMesa = false;
		
		String uri = http.getRequestURI().toString();
		
		// Everything from index 8 onward is the number. For example, a 10-character URI ending in
		// "15" gives "15", which is then passed to Long.parseLong.
		if (uri.length() > 7) {
			consultarMesa = true;				
			uri = uri.substring(8, uri.length());				
		}
		
		CartaoConsumoService cartaoConsumoService = new CartaoConsumoService();
		
		List<CartaoConsumo> cartoes = Lists.newArrayList();
		
		if (consultarMesa) {
			cartoes.add(cartaoConsumoService.findNumeroInterno(Long.parseLong(uri)));
		} else {
			cartoes = cartaoConsumoService.findAll();
		}
		
		EntityManagerHelper.refresh(cartoes);
	
		String response = "";
		
		Headers headersResponse = http.getResponseHeaders();
		headersResponse.set("Content-Type", "application/json;charset=UTF-8");
	
		response = MobileHelper.objectToJson(cartoes);
		
		// Sent only after serialization, so a failure while building the JSON never leaves a 200
		// header already committed.
		http.sendResponseHeaders(200, 0);			
	
		try (OutputStreamWriter os = new OutputStreamWriter(http.getResponseBody(), StandardCharsets.UTF_8)) {
			os.write(response);
		} catch (Exception e) {
			Logger.getLogger(this.getClass()).error(e);
		}
	}

}
