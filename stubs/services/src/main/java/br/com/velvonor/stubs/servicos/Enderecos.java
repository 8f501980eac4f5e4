/*
 * Stand-in for the CEP look-ups ViaCEP (viacep.com.br) and Postmon (api.postmon.com.br), which can't be
 * had here. 003's CEPWebService is pointed at it with the config.properties settings viacep.url and
 * postmon.url (http://127.0.0.1:<port>). It answers from the address table it ships (enderecos.tsv):
 *   GET /ws/<cep>/json/ (ViaCEP): 400 for a CEP that is not 8 digits, {"erro": true} for an unknown one;
 *   GET /v1/cep/<cep> (Postmon): 404 for an invalid or unknown CEP.
 */
package br.com.velvonor.stubs.servicos;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

public class Enderecos extends ServicoHttp {

	private final Map<String, String[]> enderecos = Tabela.ler("enderecos.tsv");

	public Enderecos(int porta) throws IOException {
		super(porta);
	}

	@Override
	protected void atender(HttpExchange exchange) throws IOException {
		String[] partes = exchange.getRequestURI().getPath().split("/");
		if (partes.length == 4 && partes[1].equals("ws") && partes[3].equals("json")) {
			viaCep(exchange, partes[2]);
		} else if (partes.length == 4 && partes[1].equals("v1") && partes[2].equals("cep")) {
			postmon(exchange, partes[3]);
		} else {
			responder(exchange, 404, "text/plain; charset=utf-8", "Não encontrado");
		}
	}

	private void viaCep(HttpExchange exchange, String cep) throws IOException {
		if (!cep.matches("\\d{8}")) {
			responder(exchange, 400, "text/plain; charset=utf-8", "CEP inválido");
			return;
		}
		String[] endereco = enderecos.get(cep);
		if (endereco == null) {
			responder(exchange, 200, Map.of("erro", true));
			return;
		}
		// ViaCEP's answer also carries gia, ddd and siafi, which this stub leaves out.
		Map<String, Object> resposta = new LinkedHashMap<>();
		resposta.put("cep", cep.substring(0, 5) + "-" + cep.substring(5));
		resposta.put("logradouro", endereco[1]);
		resposta.put("complemento", endereco[2]);
		resposta.put("bairro", endereco[3]);
		resposta.put("localidade", endereco[4]);
		resposta.put("uf", endereco[5]);
		resposta.put("ibge", endereco[6]);
		responder(exchange, 200, resposta);
	}

	private void postmon(HttpExchange exchange, String cep) throws IOException {
		String[] endereco = enderecos.get(cep);
		if (endereco == null) {
			responder(exchange, 404, "text/plain; charset=utf-8", "CEP não encontrado");
			return;
		}
		Map<String, Object> resposta = new LinkedHashMap<>();
		resposta.put("cep", cep);
		resposta.put("logradouro", endereco[1]);
		resposta.put("complemento", endereco[2]);
		resposta.put("bairro", endereco[3]);
		resposta.put("cidade", endereco[4]);
		resposta.put("estado", endereco[5]);
		resposta.put("cidade_info", Map.of("codigo_ibge", endereco[6]));
		responder(exchange, 200, resposta);
	}
}
