/*
 * Stand-in for the Domínio accounting integration API (token, client key activation, XML batches),
 * which can't be had here. The program's calls are those of ParametroIntegracaoContabilidadeEditor
 * (DominioApiEnum.URL_CONFIRMAR_KEY_CLIENTE, URL_GERAR_INTEGRATION_KEY) and DominioApi
 * (enviarRequisicaoGeracaoToken, enviarXmlApiDominio, consultarEnvioApiDominio), pointed at it by
 * DominioApiEnum with the config.properties setting dominio.url (http://127.0.0.1:<port>); the routes:
 *   POST /oauth/token (form client_id, client_secret) -> {"access_token", "token_type": "Bearer", "expires_in"};
 *   with the headers Authorization: Bearer <access_token> and x-integration-key:
 *   GET /dominio/integration/v1/activation/info -> the CNPJs the key links
 *     {"accountantOfficeNationalIdentity", "clientNationalIdentity"} (client keys: dominio-chaves.tsv),
 *   POST /dominio/integration/v1/activation/enable -> {"integrationKey"} for the client key sent,
 *   POST /dominio/invoice/v3/batches (the XML, raw or as the first part of a multipart body; key =
 *     integrationKey) -> stores <folder>/<id>.xml, {"id", "status": {"code": "1", "message"}},
 *   GET /dominio/invoice/v3/batches/<id> -> the batch with its status (processed once stored).
 * Errors answer {"error": "..."}.
 */
package br.com.velvonor.stubs.servicos;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;

public class Dominio extends ServicoHttp {

	private static final String LOTES = "/dominio/invoice/v3/batches";

	private final Map<String, String[]> chavesCliente = Tabela.ler("dominio-chaves.tsv");
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	/** integrationKey -> client key. */
	private final Map<String, String> integracoes = new ConcurrentHashMap<>();
	private final Map<String, Map<String, Object>> lotes = new ConcurrentHashMap<>();
	private final Path pasta;

	public Dominio(int porta, Path pasta) throws IOException {
		super(porta);
		this.pasta = Files.createDirectories(pasta);
	}

	@Override
	protected void atender(HttpExchange exchange) throws IOException {
		String rota = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
		if (rota.equals("POST /oauth/token")) {
			Map<String, String> campos = lerCampos(lerCorpo(exchange), charset(exchange));
			// Any non-empty client_id and client_secret get a token here, while the real service
			// checks the pair.
			if (campos.getOrDefault("client_id", "").isEmpty() || campos.getOrDefault("client_secret", "").isEmpty()) {
				responder(exchange, 401, Map.of("error", "invalid_client"));
				return;
			}
			String token = UUID.randomUUID().toString();
			// Tokens are kept for the whole run and never expire here, although expires_in says
			// they last 86400 seconds.
			tokens.add(token);
			responder(exchange, 200, Map.of("access_token", token, "token_type", "Bearer", "expires_in", 86400));
			return;
		}
		String autorizacao = exchange.getRequestHeaders().getFirst("Authorization");
		String chave = exchange.getRequestHeaders().getFirst("x-integration-key");
		if (autorizacao == null || !tokens.contains(autorizacao.replaceFirst("^Bearer ", ""))) {
			responder(exchange, 401, Map.of("error", "Token de acesso inválido"));
			return;
		}
		String[] cliente = chave == null ? null : chavesCliente.get(integracoes.getOrDefault(chave, chave));
		if (cliente == null) {
			responder(exchange, 403, Map.of("error", "Chave de integração desconhecida"));
			return;
		}
		if (rota.equals("GET /dominio/integration/v1/activation/info")) {
			responder(exchange, 200, Map.of("accountantOfficeNationalIdentity", cliente[1], "clientNationalIdentity", cliente[2]));
		} else if (rota.equals("POST /dominio/integration/v1/activation/enable")) {
			String integrationKey = UUID.randomUUID().toString().replace("-", "");
			integracoes.put(integrationKey, cliente[0]);
			responder(exchange, 200, Map.of("integrationKey", integrationKey));
		} else if (rota.equals("POST " + LOTES)) {
			receberLote(exchange, cliente);
		} else if (rota.startsWith("GET " + LOTES + "/") && lotes.containsKey(rota.substring(LOTES.length() + 5))) {
			responder(exchange, 200, lotes.get(rota.substring(LOTES.length() + 5)));
		} else {
			responder(exchange, 404, Map.of("error", "Não encontrado: " + rota));
		}
	}

	private void receberLote(HttpExchange exchange, String[] cliente) throws IOException {
		String corpo = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String tipo = exchange.getRequestHeaders().getFirst("Content-Type");
		if (tipo != null && tipo.startsWith("multipart/")) {
			String limite = "--" + tipo.substring(tipo.indexOf("boundary=") + 9).replace("\"", "");
			int inicio = corpo.indexOf("\r\n\r\n", corpo.indexOf(limite)) + 4;
			corpo = corpo.substring(inicio, corpo.indexOf("\r\n" + limite, inicio));
		}
		if (!corpo.trim().startsWith("<")) {
			responder(exchange, 400, Map.of("error", "Arquivo XML não informado"));
			return;
		}
		String id = UUID.randomUUID().toString();
		Files.writeString(pasta.resolve(id + ".xml"), corpo, StandardCharsets.ISO_8859_1);
		System.out.println("Domínio: XML do cliente " + cliente[2] + " recebido em " + pasta.resolve(id + ".xml"));
		Map<String, Object> lote = new LinkedHashMap<>();
		lote.put("id", id);
		lote.put("status", Map.of("code", "2", "message", "Processado"));
		lote.put("filesExpanded", List.of(Map.of("apiStatus", Map.of("code", "SA2", "message", "Importado"))));
		lotes.put(id, lote);
		responder(exchange, 201, Map.of("id", id, "status", Map.of("code", "1", "message", "Aguardando processamento")));
	}
}
