/*
 * Stand-in for the ProVendas integration API (api.integracao.example/integracoes/), which can't be had
 * here. 003's IntegradorProVendasApi is pointed at it with the config.properties setting provendas.url
 * (http://127.0.0.1:<port>). Every request carries the headers token and cnpj (else 401); the records
 * of each company are kept apart, per resource (clientes, produtos, pedidos, departamentos, ...), while
 * the program runs:
 *   GET /integracoes/<resource>/ -> the list, filtered by q[<field>_eq]=<value> and q[<field>_null]=true|false,
 *   GET /integracoes/<resource>/<codigo> -> one record (404 when absent),
 *   POST /integracoes/<resource>/ (form) -> stores the fields with a new "codigo" (the form field "pedido"
 *     of an order holds the order as JSON, whose fields are stored); a "referencia" already used in the
 *     resource is refused with 422,
 *   PUT /integracoes/<resource>/<codigo> (form) -> changes the fields sent (the "referencia" link).
 * Errors answer {"errors": ["..."]}.
 */
package br.com.velvonor.stubs.servicos;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.sun.net.httpserver.HttpExchange;

public class ProVendas extends ServicoHttp {

	private static final String BASE = "/integracoes/";

	/** cnpj/resource -> codigo -> record. */
	private final Map<String, Map<String, Map<String, Object>>> registros = new ConcurrentHashMap<>();
	private final AtomicLong ultimoCodigo = new AtomicLong();

	public ProVendas(int porta) throws IOException {
		super(porta);
	}

	/** The records of a company's resource, for a look at what the program sent. */
	public List<Map<String, Object>> getRegistros(String cnpj, String recurso) {
		return new ArrayList<>(tabela(cnpj, recurso).values());
	}

	@Override
	protected void atender(HttpExchange exchange) throws IOException {
		String token = exchange.getRequestHeaders().getFirst("token");
		String cnpj = exchange.getRequestHeaders().getFirst("cnpj");
		String caminho = exchange.getRequestURI().getPath();
		if (token == null || token.isBlank() || cnpj == null || cnpj.isBlank()) {
			responder(exchange, 401, erro("Token de integração ou CNPJ não informado"));
			return;
		}
		String[] partes = caminho.startsWith(BASE) ? caminho.substring(BASE.length()).split("/") : new String[0];
		if (partes.length == 0 || partes.length > 2 || partes[0].isEmpty()) {
			responder(exchange, 404, erro("Recurso não encontrado: " + caminho));
			return;
		}
		Map<String, Map<String, Object>> tabela = tabela(cnpj, partes[0]);
		String codigo = partes.length == 2 ? partes[1] : null;
		switch (exchange.getRequestMethod() + (codigo == null ? "" : " codigo")) {
		case "GET":
			responder(exchange, 200, filtrar(tabela, lerQuery(exchange)));
			break;
		case "GET codigo":
			responderRegistro(exchange, 200, tabela.get(codigo));
			break;
		case "POST":
			incluir(exchange, tabela, partes[0]);
			break;
		case "PUT codigo":
			Map<String, Object> registro = tabela.get(codigo);
			if (registro != null) {
				Map<String, String> campos = lerCampos(lerCorpo(exchange), charset(exchange));
				if (referenciaUsada(tabela, campos.get("referencia"), codigo)) {
					responder(exchange, 422, erro("Referência já vinculada a outro registro: " + campos.get("referencia")));
					return;
				}
				registro.putAll(campos);
				System.out.println("ProVendas: " + partes[0] + " alterado " + registro);
			}
			responderRegistro(exchange, 200, registro);
			break;
		default:
			responder(exchange, 405, erro("Método não permitido: " + exchange.getRequestMethod() + " " + caminho));
		}
	}

	@SuppressWarnings("unchecked")
	private void incluir(HttpExchange exchange, Map<String, Map<String, Object>> tabela, String recurso) throws IOException {
		Map<String, Object> registro = new LinkedHashMap<>();
		Map<String, String> campos = lerCampos(lerCorpo(exchange), charset(exchange));
		if (campos.isEmpty()) {
			responder(exchange, 422, erro("Nenhum campo informado"));
			return;
		}
		if (recurso.equals("pedidos") && campos.containsKey("pedido")) {
			Object pedido;
			try {
				pedido = lerJson(campos.get("pedido"));
			} catch (IllegalArgumentException e) {
				pedido = null;
			}
			if (!(pedido instanceof Map)) {
				responder(exchange, 422, erro("Pedido inválido"));
				return;
			}
			registro.putAll((Map<String, Object>) pedido);
		} else {
			registro.putAll(campos);
		}
		Object referencia = registro.get("referencia");
		if (referencia != null && referenciaUsada(tabela, referencia.toString(), null)) {
			responder(exchange, 422, erro("Referência já cadastrada: " + referencia));
			return;
		}
		String codigo = String.valueOf(ultimoCodigo.incrementAndGet());
		registro.put("codigo", codigo);
		tabela.put(codigo, registro);
		System.out.println("ProVendas: " + recurso + " incluído " + registro);
		responder(exchange, 201, registro);
	}

	private static boolean referenciaUsada(Map<String, Map<String, Object>> tabela, String referencia, String codigo) {
		if (referencia == null || referencia.isEmpty()) {
			return false;
		}
		for (Map<String, Object> registro : tabela.values()) {
			if (referencia.equals(String.valueOf(registro.get("referencia"))) && !registro.get("codigo").equals(codigo)) {
				return true;
			}
		}
		return false;
	}

	private static List<Map<String, Object>> filtrar(Map<String, Map<String, Object>> tabela, Map<String, String> filtros) {
		List<Map<String, Object>> lista = new ArrayList<>();
		for (Map<String, Object> registro : tabela.values()) {
			boolean atende = true;
			for (Map.Entry<String, String> filtro : filtros.entrySet()) {
				String nome = filtro.getKey();
				if (!nome.startsWith("q[") || !nome.endsWith("]")) {
					continue;
				}
				nome = nome.substring(2, nome.length() - 1);
				if (nome.endsWith("_eq")) {
					atende &= filtro.getValue().equals(String.valueOf(registro.get(nome.substring(0, nome.length() - 3))));
				} else if (nome.endsWith("_null")) {
					Object valor = registro.get(nome.substring(0, nome.length() - 5));
					atende &= (valor == null || valor.toString().isEmpty()) == Boolean.parseBoolean(filtro.getValue());
				}
			}
			if (atende) {
				lista.add(registro);
			}
		}
		return lista;
	}

	private Map<String, Map<String, Object>> tabela(String cnpj, String recurso) {
		return registros.computeIfAbsent(cnpj + "/" + recurso, chave -> new ConcurrentHashMap<>());
	}

	private static void responderRegistro(HttpExchange exchange, int status, Map<String, Object> registro) throws IOException {
		if (registro == null) {
			responder(exchange, 404, Map.of("message", "Registro não encontrado"));
		} else {
			responder(exchange, status, registro);
		}
	}

	private static Map<String, Object> erro(String mensagem) {
		return Map.of("errors", List.of(mensagem));
	}
}
