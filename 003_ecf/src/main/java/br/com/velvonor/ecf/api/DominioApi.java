/*
 * Talks HTTP with the Domínio integration API. One method asks for an OAuth client-credentials
 * token built from config.properties. Another posts a document's XML as a multipart batch and
 * stores the returned batch id on the document. A third reads a batch's status and shows it to the
 * user. The send and the status check take the company's active integration from
 * getIntegracaoAtiva and sign each request with its ERP token and integration key; each request
 * opens its own connection through abrir, and ler turns any response, success or error, into a
 * JSON object or null.
 */
package br.com.velvonor.ecf.api;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.integracao.IntegracaoDominio;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.integracao.ParametroIntegracaoContabilidade;
import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.VelvonorEntityManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Cliente da API de integração da Domínio: gera o token do ERP (credenciais dominio.client_id e
 * dominio.client_secret do config.properties), envia os XML dos documentos fiscais para a
 * contabilidade e consulta o lote enviado.
 */
public class DominioApi {

	private static Logger log = Logger.getLogger(DominioApi.class);

	/**
	 * Milliseconds, used by abrir for both the connect and the read timeout, so a silent server
	 * fails the call after 30 seconds at either stage.
	 */
	private static final int TEMPO_LIMITE = 30000;

	/**
	 * Pede um token de acesso do ERP (OAuth, client credentials); null quando a API não o
	 * devolve.
	 */
	public String enviarRequisicaoGeracaoToken() {
		try {
			// Each value is form-encoded by codificar; a missing property becomes an empty value,
			// not the text null.
			String corpo = "grant_type=client_credentials"
					+ "&client_id=" + codificar(PropertiesHelper.getProperty("dominio.client_id"))
					+ "&client_secret=" + codificar(PropertiesHelper.getProperty("dominio.client_secret"))
					+ "&audience=" + codificar(DominioApiEnum.AUDIENCE_TOKEN.getValorCampo());
			HttpURLConnection conexao = abrir(DominioApiEnum.URL_TOKEN.getValorCampo(), "POST");
			conexao.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			escrever(conexao, corpo.getBytes(StandardCharsets.UTF_8));
			JsonObject resposta = ler(conexao);
			// Success needs status 200 and an access_token field; any other outcome, an
			// IOException included, ends in the null return below.
			if (conexao.getResponseCode() == HttpURLConnection.HTTP_OK && resposta != null && resposta.has("access_token")) {
				log.info("Token da API DOMINIO gerado");
				return resposta.get("access_token").getAsString();
			}
			log.error("A API DOMINIO não gerou o token. Código de resposta " + conexao.getResponseCode());
		} catch (IOException e) {
			log.error("Ocorreu um erro ao gerar o token da API DOMINIO", e);
		}
		return null;
	}

	/**
	 * Envia o XML do documento (NF-e, NFC-e, CF-e, CT-e) para a Domínio e guarda no documento o id
	 * do lote criado (idEnvioApiDominio), para a consulta posterior.
	 */
	public IStatus enviarXmlApiDominio(String xml, Object documento) {
		// The active integration is looked up again on each call, so a change in the parameters
		// takes effect at the next send.
		return enviarXmlApiDominio(xml, documento, getIntegracaoAtiva());
	}

	/** Envia o XML com a chave e o token da integração informada (null: integração desativada). */
	protected IStatus enviarXmlApiDominio(String xml, Object documento, IntegracaoDominio integracao) {
		// getIntegracaoAtiva has already logged why, so only the cancel status is returned here.
		if (integracao == null) {
			return Status.CANCEL_STATUS;
		}
		if (xml == null || xml.isEmpty()) {
			log.error("Documento sem XML para enviar à API DOMINIO");
			return Status.CANCEL_STATUS;
		}
		try {
			// A random UUID serves as the multipart boundary, which makes it unlikely to appear
			// inside the XML.
			String limite = UUID.randomUUID().toString();
			ByteArrayOutputStream corpo = new ByteArrayOutputStream();
			// Two parts follow: the XML under file[] and a JSON query part; the body then ends
			// with the boundary followed by two dashes.
			parte(corpo, limite, "Content-Disposition: form-data; name=\"file[]\"; filename=\"documento.xml\"\r\nContent-Type: application/xml",
					xml.getBytes(StandardCharsets.UTF_8));
			parte(corpo, limite, "Content-Disposition: form-data; name=\"query\"\r\nContent-Type: application/json",
					"{\"boxeFile\": false}".getBytes(StandardCharsets.UTF_8));
			corpo.write(("--" + limite + "--\r\n").getBytes(StandardCharsets.UTF_8));

			HttpURLConnection conexao = abrir(DominioApiEnum.URL_ENVIO_XML.getValorCampo(), "POST");
			autenticar(conexao, integracao);
			// The boundary in this header must be the same one written into the body, or the
			// server cannot split the parts.
			conexao.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + limite);
			escrever(conexao, corpo.toByteArray());
			// The code is read before ler, which uses it to choose between the normal stream and
			// the error stream.
			int codigo = conexao.getResponseCode();
			JsonObject resposta = ler(conexao);
			// Any of 200, 201 or 202 counts as accepted, but only with an id; that id is the batch
			// later passed to consultarEnvioApiDominio.
			if ((codigo == HttpURLConnection.HTTP_OK || codigo == HttpURLConnection.HTTP_CREATED || codigo == HttpURLConnection.HTTP_ACCEPTED)
					&& resposta != null && resposta.has("id")) {
				registrarEnvio(documento, resposta.get("id").getAsString());
				log.info("XML enviado para a API DOMINIO, lote " + resposta.get("id").getAsString());
				return Status.OK_STATUS;
			}
			log.error("A API DOMINIO recusou o XML. Código " + codigo + ": " + resposta);
		} catch (IOException | RuntimeException e) {
			log.error("Ocorreu um erro ao enviar o XML para a API DOMINIO", e);
		}
		return Status.CANCEL_STATUS;
	}

	/**
	 * Consulta a situação do lote enviado e a mostra ao usuário.
	 */
	public void consultarEnvioApiDominio(String idEnvioApi) {
		// Each early exit and each outcome is reported through NotifierHelper; the caller gets
		// nothing back.
		if (idEnvioApi == null || idEnvioApi.isEmpty()) {
			NotifierHelper.notifyWarn("Envio à DOMINIO", "O documento ainda não foi enviado para a API da DOMINIO.");
			return;
		}
		IntegracaoDominio integracao = getIntegracaoAtiva();
		if (integracao == null) {
			NotifierHelper.notifyWarn("Envio à DOMINIO", "A integração com a API da DOMINIO está desativada.");
			return;
		}
		try {
			// The id is URL-encoded and appended to the consultation address.
			HttpURLConnection conexao = abrir(DominioApiEnum.URL_CONSULTA_ENVIO.getValorCampo() + codificar(idEnvioApi), "GET");
			autenticar(conexao, integracao);
			int codigo = conexao.getResponseCode();
			JsonObject resposta = ler(conexao);
			// Only status 200 with a JSON object gives the situation; any other code is shown as
			// an error that includes that code.
			if (codigo == HttpURLConnection.HTTP_OK && resposta != null) {
				NotifierHelper.notifyInfo("Envio à DOMINIO", "Lote " + idEnvioApi + ": " + descreverSituacao(resposta));
			} else {
				NotifierHelper.notifyErro("Envio à DOMINIO", "Não foi possível consultar o lote " + idEnvioApi + " (código " + codigo + ").");
			}
		} catch (IOException e) {
			log.error("Ocorreu um erro ao consultar o envio na API DOMINIO", e);
			NotifierHelper.notifyErro("Envio à DOMINIO", "Não foi possível consultar o lote " + idEnvioApi + ".");
		}
	}

	/**
	 * Picks readable text from the status field. A missing status or JSON null gives the whole
	 * response, and an object gives its message or the object itself as JSON. A primitive gives
	 * its text, so {"status":{"message":"ok"}} gives ok.
	 */
	private static String descreverSituacao(JsonObject resposta) {
		JsonElement status = resposta.get("status");
		if (status == null || status.isJsonNull()) {
			return resposta.toString();
		}
		if (status.isJsonObject()) {
			JsonObject s = status.getAsJsonObject();
			return s.has("message") ? s.get("message").getAsString() : s.toString();
		}
		return status.getAsString();
	}

	/** A integração Domínio da empresa logada, se ativa e com chave e token. */
	private static IntegracaoDominio getIntegracaoAtiva() {
		// Returns null with a warning when there are no parameters, when the Domínio integration
		// is off or absent, or when its key or ERP token is null. Only null is checked here, and
		// it is enough for autenticar to receive non-null header values.
		ParametroIntegracaoContabilidade parametro = EmpresaHelper.getParametroIntegracaoContabilidade();
		if (parametro == null || !parametro.isItegracaoDominioAtiva() || parametro.getIntegracaoDominio() == null) {
			log.warn("A integração com a API DOMINIO está desativada");
			return null;
		}
		IntegracaoDominio integracao = parametro.getIntegracaoDominio();
		if (integracao.getIntegrationKey() == null || integracao.getTokenERP() == null) {
			log.warn("A integração com a API DOMINIO não tem chave de integração ou token");
			return null;
		}
		return integracao;
	}

	/** Grava o id do lote no documento (setIdEnvioApiDominio) e no banco. */
	private static void registrarEnvio(Object documento, String idLote) {
		// A null document skips the save, even though the send itself has already succeeded.
		if (documento == null) {
			return;
		}
		// An isolated EntityManager keeps this save in its own transaction, and the finally block
		// closes it whatever happens.
		EntityManager em = VelvonorEntityManager.getIsolatedEntityManager();
		try {
			// The setter is found by name on the runtime class. A document type without
			// setIdEnvioApiDominio(String) raises an exception, which is logged, and nothing is
			// saved.
			documento.getClass().getMethod("setIdEnvioApiDominio", String.class).invoke(documento, idLote);
			// The id is set on the given object before merge, so the caller's instance holds it
			// even if the commit fails.
			em.getTransaction().begin();
			em.merge(documento);
			em.getTransaction().commit();
		} catch (ReflectiveOperationException | RuntimeException e) {
			log.error("Não foi possível gravar o lote da API DOMINIO no documento", e);
			// Rolls back only an open transaction, because the failure may come before begin.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
		} finally {
			em.close();
		}
	}

	private static HttpURLConnection abrir(String endereco, String metodo) throws IOException {
		// Builds a new connection object for each request and sets the method and both timeouts on
		// it.
		HttpURLConnection conexao = (HttpURLConnection) new URL(endereco).openConnection();
		conexao.setRequestMethod(metodo);
		conexao.setConnectTimeout(TEMPO_LIMITE);
		conexao.setReadTimeout(TEMPO_LIMITE);
		return conexao;
	}

	private static void autenticar(HttpURLConnection conexao, IntegracaoDominio integracao) {
		// Every Domínio call after the token needs both headers: the ERP token as Bearer and the
		// client's integration key.
		conexao.setRequestProperty("Authorization", "Bearer " + integracao.getTokenERP());
		conexao.setRequestProperty("x-integration-key", integracao.getIntegrationKey());
	}

	private static void escrever(HttpURLConnection conexao, byte[] corpo) throws IOException {
		// setDoOutput must come before getOutputStream, and closing the stream in
		// try-with-resources finishes the body before the response is read.
		conexao.setDoOutput(true);
		try (OutputStream saida = conexao.getOutputStream()) {
			saida.write(corpo);
		}
	}

	private static void parte(ByteArrayOutputStream corpo, String limite, String cabecalhos, byte[] conteudo) throws IOException {
		// Each part is the boundary after two dashes, its headers, a blank line, the content and a
		// closing CRLF.
		corpo.write(("--" + limite + "\r\n" + cabecalhos + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		corpo.write(conteudo);
		corpo.write("\r\n".getBytes(StandardCharsets.UTF_8));
	}

	/** O corpo JSON da resposta (também nas de erro); null quando não é um objeto JSON. */
	private static JsonObject ler(HttpURLConnection conexao) throws IOException {
		// Codes from 400 up carry their body on the error stream, which may be null when there is
		// none; reading it lets error bodies reach the logs.
		InputStream entrada = conexao.getResponseCode() < 400 ? conexao.getInputStream() : conexao.getErrorStream();
		if (entrada == null) {
			return null;
		}
		try (InputStream in = entrada) {
			String texto = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// A body that is not valid JSON throws a RuntimeException, caught below; a JSON array
			// or primitive also yields null, so callers only check for null.
			JsonElement json = JsonParser.parseString(texto);
			return json.isJsonObject() ? json.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String codificar(String valor) {
		// Form encoding in UTF-8, so a b becomes a+b, and null becomes an empty string.
		return valor == null ? "" : URLEncoder.encode(valor, StandardCharsets.UTF_8);
	}
}
