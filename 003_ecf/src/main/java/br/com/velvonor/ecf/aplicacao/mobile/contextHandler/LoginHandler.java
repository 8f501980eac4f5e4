/*
 * Checks mobile login credentials taken from the username and password request headers. A match
 * replies 202 with the user as JSON; anything else replies 203 with an empty body.
 */
package br.com.velvonor.ecf.aplicacao.mobile.contextHandler;

import br.com.velvonor.ecf.aplicacao.mobile.MobileHelper;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class LoginHandler implements HttpHandler {

	@SneakyThrows
	public void handle(HttpExchange http) throws IOException {
		Usuario usuarioLogin = new Usuario();
		Headers headers = http.getRequestHeaders();
		
		String response = "";
		
		String username = headers.getFirst("username");
		
		String encoding = headers.getFirst("accept-encoding");
		
		// header values arrive decoded as ISO-8859-1; re-read the bytes as UTF-8
		if (!"gzip, deflate".equals(encoding)) {
			byte[] array = username.getBytes(StandardCharsets.ISO_8859_1);
			username = new String(array, StandardCharsets.UTF_8); 
		}
		
		// An empty or null username never reaches the lookup and gets 203.
		if (!StringUtils.isEmpty(username)) {
			usuarioLogin = new UsuarioService().findLogin(username);
			
			// The stored password is compared directly with the password header, and an unknown
			// login also leads to 203.
			if (usuarioLogin != null && usuarioLogin.getSenha().equals(headers.getFirst("password"))) {	
				
				response = MobileHelper.objectToJson(usuarioLogin);

				// 202 is sent only after serialization, so the body already holds the user's JSON.
				http.sendResponseHeaders(202, 0);	
			} else {
				http.sendResponseHeaders(203, 0);	
			}			
		} else {
			http.sendResponseHeaders(203, 0);	
		}		

		// On the 203 paths the response is still "", so the body written here is empty.
		try (OutputStreamWriter os = new OutputStreamWriter(http.getResponseBody(), StandardCharsets.UTF_8)) {
			os.write(response);
		} catch (Exception e) {
			Logger.getLogger(this.getClass()).error(e);
		}
	}

}
