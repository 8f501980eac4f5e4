/*
 * Stand-in for Sicredi's e-commerce boleto REST API (cobrancaonline.sicredi.com.br), which can't be
 * had here. 002's webservice.bancos.sicredi.Sicredi is pointed at it with -Dsicredi.url=http://127.0.0.1:<port>.
 * Under /sicredi-cobranca-ws-ecomm-api/ecomm/v1/boleto/ it answers:
 *   GET health (no token); with the header token (the 64-character master token or a chaveTransacao):
 *   POST autenticacao -> chaveTransacao valid for a day,
 *   POST emissao (JSON) -> checks the fields, numbers the nosso número when absent (or checks its digit),
 *     builds the bar code and linha digitável and stores the boleto,
 *   GET consulta?agencia&posto&cedente&nossoNumero -> the stored boleto,
 *   POST comandoInstrucao (JSON) -> PEDIDO_BAIXA (situação BAIXADO) or ALTERACAO_VENCIMENTO (new due date, new bar code).
 * Errors answer with the field "mensagem". Boletos are kept while the program runs.
 */
package br.com.velvonor.stubs.servicos;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;

/**
 * atender answers health without a token and requires the header token for everything else. A
 * token of 64 characters passes on its length alone, and any other token must be a chaveTransacao
 * from autenticacao that has not yet expired. Requests then go by method and path to emitir or
 * instrucao, and an IllegalArgumentException from them or from reading the JSON becomes a 400 with
 * codigo E. Boletos are kept in a concurrent map keyed by agência, posto and cedente, zero-padded
 * to 4, 2 and 5 digits, plus the nosso número, so consulta also finds them with unpadded query
 * values. putIfAbsent makes a repeated nosso número fail, and instrucao locks the boleto while it
 * changes its situação or due date. montarCodigoBarras joins 7489, a due-date factor counted from
 * 1997-10-07, the value in cents and the free field into 43 digits, then inserts their check digit
 * as the fifth digit.
 */
public class SicrediCobranca extends ServicoHttp {

	private static final String BASE = "/sicredi-cobranca-ws-ecomm-api/ecomm/v1/boleto/";
	private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	private static final List<String> OBRIGATORIOS = List.of("agencia", "posto", "cedente", "tipoPessoa", "cpfCnpj", "nome", "endereco", "cidade", "uf", "cep",
			"especieDocumento", "seuNumero", "dataVencimento", "valor");

	private final Map<String, Map<String, Object>> boletos = new ConcurrentHashMap<>();
	private final Map<String, LocalDateTime> chaves = new ConcurrentHashMap<>();
	private final AtomicInteger sequencia = new AtomicInteger();

	public SicrediCobranca(int porta) throws IOException {
		super(porta);
	}

	/** The stored boleto (its fields as sent, plus nossoNumero, codigoBarra, linhaDigitavel, situacao), or null. */
	public Map<String, Object> getBoleto(String agencia, String posto, String cedente, String nossoNumero) {
		return boletos.get(chave(agencia, posto, cedente, nossoNumero));
	}

	@Override
	protected void atender(HttpExchange exchange) throws IOException {
		String caminho = exchange.getRequestURI().getPath();
		String rota = exchange.getRequestMethod() + " " + (caminho.startsWith(BASE) ? caminho.substring(BASE.length()) : caminho);
		if (rota.equals("GET health")) {
			responder(exchange, 200, Map.of("status", "UP"));
			return;
		}
		String token = exchange.getRequestHeaders().getFirst("token");
		LocalDateTime validade = token == null ? null : chaves.get(token);
		if (token == null || (token.length() != 64 && (validade == null || validade.isBefore(LocalDateTime.now())))) {
			responder(exchange, 401, erro("Token inválido ou expirado"));
			return;
		}
		try {
			switch (rota) {
			case "POST autenticacao":
				String chave = UUID.randomUUID().toString().replace("-", "");
				LocalDateTime expira = LocalDateTime.now().plusDays(1).withNano(0);
				chaves.put(chave, expira);
				responder(exchange, 200, Map.of("chaveTransacao", chave, "dataExpiracao", expira.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))));
				break;
			case "POST emissao":
				emitir(exchange, lerObjeto(exchange));
				break;
			case "GET consulta":
				Map<String, String> filtro = lerQuery(exchange);
				Map<String, Object> boleto = getBoleto(filtro.get("agencia"), filtro.get("posto"), filtro.get("cedente"), filtro.get("nossoNumero"));
				if (boleto == null) {
					responder(exchange, 404, erro("Boleto não encontrado"));
				} else {
					responder(exchange, 200, boleto);
				}
				break;
			case "POST comandoInstrucao":
				instrucao(exchange, lerObjeto(exchange));
				break;
			default:
				responder(exchange, 404, erro("Recurso não encontrado: " + rota));
			}
		} catch (IllegalArgumentException e) {
			responder(exchange, 400, erro(e.getMessage()));
		}
	}

	private void emitir(HttpExchange exchange, Map<String, Object> pedido) throws IOException {
		for (String campo : OBRIGATORIOS) {
			if (texto(pedido, campo).isEmpty()) {
				throw new IllegalArgumentException("Campo obrigatório não informado: " + campo);
			}
		}
		String cpfCnpj = texto(pedido, "cpfCnpj");
		if (!cpfCnpj.matches("\\d{" + ("1".equals(texto(pedido, "tipoPessoa")) ? 11 : 14) + "}")) {
			throw new IllegalArgumentException("cpfCnpj inválido para o tipoPessoa informado");
		}
		String agencia = digitos(pedido, "agencia", 4);
		String posto = digitos(pedido, "posto", 2);
		String cedente = digitos(pedido, "cedente", 5);
		String nossoNumero = texto(pedido, "nossoNumero");
		if (nossoNumero.isEmpty()) {
			String semDigito = LocalDate.now().format(DateTimeFormatter.ofPattern("yy")) + "2" + String.format("%05d", sequencia.incrementAndGet());
			nossoNumero = semDigito + digitoNossoNumero(agencia + posto + cedente + semDigito);
		} else if (!nossoNumero.matches("\\d{9}") || digitoNossoNumero(agencia + posto + cedente + nossoNumero.substring(0, 8)) != nossoNumero.charAt(8) - '0') {
			throw new IllegalArgumentException("Nosso número inválido: " + nossoNumero);
		}
		Map<String, Object> boleto = new LinkedHashMap<>(pedido);
		boleto.put("agencia", agencia);
		boleto.put("posto", posto);
		boleto.put("cedente", cedente);
		boleto.put("nossoNumero", nossoNumero);
		boleto.put("dataEmissao", LocalDate.now().format(DATA));
		boleto.put("situacao", "EM CARTEIRA");
		montarCodigoBarras(boleto, data(texto(pedido, "dataVencimento")));
		if (boletos.putIfAbsent(chave(agencia, posto, cedente, nossoNumero), boleto) != null) {
			throw new IllegalArgumentException("Nosso número já registrado: " + nossoNumero);
		}
		System.out.println("Sicredi: boleto registrado " + boleto);
		Map<String, Object> resposta = new LinkedHashMap<>();
		resposta.put("linhaDigitavel", boleto.get("linhaDigitavel"));
		resposta.put("codigoBanco", "748");
		resposta.put("nossoNumero", nossoNumero);
		resposta.put("codigoBarra", boleto.get("codigoBarra"));
		responder(exchange, 201, resposta);
	}

	private void instrucao(HttpExchange exchange, Map<String, Object> pedido) throws IOException {
		Map<String, Object> boleto = getBoleto(texto(pedido, "agencia"), texto(pedido, "posto"), texto(pedido, "cedente"), texto(pedido, "nossoNumero"));
		if (boleto == null) {
			responder(exchange, 404, erro("Boleto não encontrado"));
			return;
		}
		synchronized (boleto) {
			if ("BAIXADO".equals(boleto.get("situacao"))) {
				throw new IllegalArgumentException("Título já baixado");
			}
			switch (texto(pedido, "instrucaoComando")) {
			case "PEDIDO_BAIXA":
				boleto.put("situacao", "BAIXADO");
				break;
			case "ALTERACAO_VENCIMENTO":
				if (!"DATA_ESPECIFICA".equals(texto(pedido, "tipoVencimento"))) {
					throw new IllegalArgumentException("tipoVencimento inválido");
				}
				LocalDate vencimento = data(texto(pedido, "data1"));
				boleto.put("dataVencimento", vencimento.format(DATA));
				montarCodigoBarras(boleto, vencimento);
				break;
			default:
				throw new IllegalArgumentException("Instrução inválida: " + texto(pedido, "instrucaoComando"));
			}
		}
		System.out.println("Sicredi: " + pedido.get("instrucaoComando") + " " + boleto);
		responder(exchange, 200, Map.of("codigo", "0", "mensagem", "Comando de instrução registrado: " + pedido.get("instrucaoComando")));
	}

	/** Sicredi's 25-digit free field, the 44-digit bar code (bank 748, currency 9) and the 47-digit linha digitável. */
	private static void montarCodigoBarras(Map<String, Object> boleto, LocalDate vencimento) {
		String campoLivre = "11" + boleto.get("nossoNumero") + boleto.get("agencia") + boleto.get("posto") + boleto.get("cedente") + "10";
		int resto = modulo11(campoLivre);
		campoLivre += resto < 2 ? 0 : 11 - resto;
		long fator = ChronoUnit.DAYS.between(LocalDate.of(1997, 10, 7), vencimento);
		if (fator > 9999) {
			fator = (fator - 10000) % 9000 + 1000;
		}
		BigDecimal valor = new BigDecimal(texto(boleto, "valor")).setScale(2, RoundingMode.HALF_UP);
		String semDigito = "7489" + String.format("%04d%010d", fator, valor.unscaledValue().longValueExact()) + campoLivre;
		int digito = 11 - modulo11(semDigito);
		String codigoBarra = semDigito.substring(0, 4) + (digito > 9 ? 1 : digito) + semDigito.substring(4);
		String campo1 = codigoBarra.substring(0, 4) + campoLivre.substring(0, 5);
		String campo2 = campoLivre.substring(5, 15);
		String campo3 = campoLivre.substring(15);
		boleto.put("codigoBarra", codigoBarra);
		boleto.put("linhaDigitavel", campo1 + modulo10(campo1) + campo2 + modulo10(campo2) + campo3 + modulo10(campo3) + codigoBarra.substring(4, 19));
	}

	private static int digitoNossoNumero(String numeros) {
		int digito = 11 - modulo11(numeros);
		return digito > 9 ? 0 : digito;
	}

	/** Remainder of the sum of the digits weighted 2 to 9 from the right. */
	private static int modulo11(String numeros) {
		int soma = 0;
		for (int i = numeros.length() - 1, peso = 2; i >= 0; i--, peso = peso == 9 ? 2 : peso + 1) {
			soma += (numeros.charAt(i) - '0') * peso;
		}
		return soma % 11;
	}

	private static int modulo10(String numeros) {
		int soma = 0;
		for (int i = numeros.length() - 1, peso = 2; i >= 0; i--, peso = 3 - peso) {
			int produto = (numeros.charAt(i) - '0') * peso;
			soma += produto / 10 + produto % 10;
		}
		return (10 - soma % 10) % 10;
	}

	private static String chave(String agencia, String posto, String cedente, String nossoNumero) {
		return numero(agencia, 4) + "-" + numero(posto, 2) + "-" + numero(cedente, 5) + "-" + nossoNumero;
	}

	/** The value left-padded with zeros (the query sends them unpadded). */
	private static String numero(String valor, int tamanho) {
		String digitos = valor == null ? "" : valor.trim();
		return digitos.length() >= tamanho ? digitos : "0".repeat(tamanho - digitos.length()) + digitos;
	}

	private static String digitos(Map<String, Object> pedido, String campo, int tamanho) {
		String valor = numero(texto(pedido, campo), tamanho);
		if (!valor.matches("\\d{" + tamanho + "}")) {
			throw new IllegalArgumentException("Campo " + campo + " deve ter " + tamanho + " dígitos");
		}
		return valor;
	}

	private static LocalDate data(String texto) {
		try {
			return texto.contains("/") ? LocalDate.parse(texto, DATA) : LocalDate.parse(texto);
		} catch (DateTimeParseException e) {
			throw new IllegalArgumentException("Data inválida: " + texto);
		}
	}

	private static String texto(Map<String, Object> campos, String nome) {
		Object valor = campos.get(nome);
		return valor == null ? "" : valor.toString().trim();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> lerObjeto(HttpExchange exchange) throws IOException {
		Object corpo = lerJson(lerCorpo(exchange));
		if (!(corpo instanceof Map)) {
			throw new IllegalArgumentException("O corpo deve ser um objeto JSON");
		}
		return (Map<String, Object>) corpo;
	}

	private static Map<String, String> erro(String mensagem) {
		return Map.of("codigo", "E", "mensagem", mensagem);
	}
}
