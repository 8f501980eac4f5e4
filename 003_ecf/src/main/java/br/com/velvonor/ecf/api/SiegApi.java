/*
 * Posts an XML document to the Sieg URL held in the accounting-integration settings and maps the
 * reply to an Eclipse IStatus. The public method checks the integration switch first and returns
 * CANCEL_STATUS when it is off. Otherwise the protected overload calls sendPost, which opens a new
 * HTTP client per call, sends the XML as UTF-8 with the inherited request config, and lets the
 * inherited processarRetorno turn the body and status code into a pair. Only a 200 with a
 * recognised success message yields OK_STATUS.
 */
package br.com.velvonor.ecf.api;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.utils.Pair;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.integracao.IntegracaoSieg;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.integracao.ParametroIntegracaoContabilidade;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SiegApi extends ApiAbstract {

	private Logger log = Logger.getLogger(this.getClass());

	/**
	 * Envia o XML para API do Sieg, se a integração estiver ativa
	 * 
	 * @param xml
	 * @return IStatus
	 */
	public IStatus enviarXmlApiSieg(String xml) {
		ParametroIntegracaoContabilidade parametroIntegracao = EmpresaHelper.getParametroIntegracaoContabilidade();
		if (!parametroIntegracao.isItegracaoSiegAtiva()) {
			log.error("A integração com a API da SIEG está desativada, por isso, não será enviado o XML");
			return Status.CANCEL_STATUS;
		}

		// The overload never checks the switch itself, so a direct call to it skips this guard.
		return this.enviarXmlApiSieg(xml, EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoSieg());
	}

	/**
	 * Envia o XML para API do Sieg
	 * 
	 * @param xml
	 * @param apiSieg
	 * @return IStatus
	 */
	protected IStatus enviarXmlApiSieg(String xml, IntegracaoSieg apiSieg) {
		log.info("Enviando o XML para API Cofre Sieg");
		try {
			Pair<Integer, Map<String, String>> retorno = null;

			retorno = this.sendPost(apiSieg.getUrlApi(), xml);

			// Needs code 200 and a Message entry equal to one of the two texts; a 200 with any
			// other message, or with no map, falls through to CANCEL_STATUS.
			if (retorno.getLeft() == HttpStatus.SC_OK && retorno.getRight() != null
					&& ("Importado com sucesso".equals(retorno.getRight().get("Message")) || "Upload Realizado com Sucesso!".equals(retorno.getRight().get("Message")))) {
				return Status.OK_STATUS;
			}
		} catch (Exception e) {
			log.error("Ocorreu um erro ao tentar enviar o XML para API Sieg", e);
			return Status.CANCEL_STATUS;
		}

		return Status.CANCEL_STATUS;
	}

	protected Pair<Integer, Map<String, String>> sendPost(String url, String xml) throws IOException {
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpPost post = new HttpPost(url);
		post.setConfig(getRequestConfig());

		HttpEntity entity = new StringEntity(xml, StandardCharsets.UTF_8);
		post.setEntity(entity);

		HttpResponse response = client.execute(post);
		log.info("Sending 'POST' request to URL : " + url);
		log.info("Post parameters : " + post.getEntity());
		log.info("Response Code : " + response.getStatusLine().getStatusCode());

		// The body is read inside the try block because closing the client releases the connection
		// and its response stream.
		return processarRetorno(response.getEntity().getContent(), response.getStatusLine().getStatusCode());
		}
	}
}
