/*
 * Stand-in for the CNPJ query of the cadastro (www.receitaws.com.br/v1/cnpj/), which can't be had here.
 * 003's CNPJWebService is pointed at it with the config.properties setting receitaws.url
 * (http://127.0.0.1:<port>). GET /v1/cnpj/<cnpj> answers from the (fictitious) company table it ships
 * (empresas.tsv): 400 when the check digits are wrong, 404 for an unknown CNPJ.
 */
package br.com.velvonor.stubs.servicos;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

public class ConsultaCnpj extends ServicoHttp {

	private static final String CAMINHO = "/v1/cnpj/";

	private final Map<String, String[]> empresas = Tabela.ler("empresas.tsv");

	public ConsultaCnpj(int porta) throws IOException {
		super(porta);
	}

	@Override
	protected void atender(HttpExchange exchange) throws IOException {
		String caminho = exchange.getRequestURI().getPath();
		if (!caminho.startsWith(CAMINHO)) {
			responder(exchange, 404, "text/plain; charset=utf-8", "Não encontrado");
			return;
		}
		String cnpj = caminho.substring(CAMINHO.length());
		if (!cnpjValido(cnpj)) {
			responder(exchange, 400, "text/plain; charset=utf-8", "CNPJ inválido: " + cnpj);
			return;
		}
		String[] empresa = empresas.get(cnpj);
		if (empresa == null) {
			responder(exchange, 404, "text/plain; charset=utf-8", "CNPJ " + cnpj + " não encontrado.");
			return;
		}
		// Only these fields are answered here, while ReceitaWS also sends others, such as situacao
		// and atividade_principal.
		Map<String, Object> resposta = new LinkedHashMap<>();
		resposta.put("status", "OK");
		resposta.put("cnpj", cnpj.replaceFirst("(\\d{2})(\\d{3})(\\d{3})(\\d{4})(\\d{2})", "$1.$2.$3/$4-$5"));
		resposta.put("nome", empresa[1]);
		resposta.put("fantasia", empresa[2]);
		resposta.put("cep", empresa[3].substring(0, 2) + "." + empresa[3].substring(2, 5) + "-" + empresa[3].substring(5));
		resposta.put("logradouro", empresa[4]);
		resposta.put("numero", empresa[5]);
		resposta.put("bairro", empresa[6]);
		resposta.put("municipio", empresa[7]);
		resposta.put("uf", empresa[8]);
		resposta.put("telefone", empresa[9]);
		resposta.put("email", empresa[10]);
		responder(exchange, 200, resposta);
	}

	private static boolean cnpjValido(String cnpj) {
		return cnpj.matches("\\d{14}") && digito(cnpj.substring(0, 12)) == cnpj.charAt(12) - '0' && digito(cnpj.substring(0, 13)) == cnpj.charAt(13) - '0';
	}

	/** Check digit: weights 2 to 9 from the right, 0 when the remainder is below 2. */
	private static int digito(String numeros) {
		int soma = 0;
		for (int i = numeros.length() - 1, peso = 2; i >= 0; i--, peso = peso == 9 ? 2 : peso + 1) {
			soma += (numeros.charAt(i) - '0') * peso;
		}
		return soma % 11 < 2 ? 0 : 11 - soma % 11;
	}
}
