package br.com.velvonor.importacao.web.shared;

import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Fornece o texto de um captcha (imagem no endereço src, lida com o cliente e o contexto HTTP da
 * consulta) digitado pelo usuário.
 */
public interface CaptchaTextProvider {

	/**
	 * Pass the query's own client and context, so the image is fetched in the same HTTP session.
	 */
	String getCaptcha(HttpClient client, HttpContext ctx, String src);
}
