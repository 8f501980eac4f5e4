/*
 * Sicredi boleto web-service client that turns boleto and bank data into HTTP calls and wraps each
 * reply in a RetornoWebService. Each public operation builds a URL and, where needed, a JSON body,
 * then sends it through the inherited sendPost or sendGet with a header map carrying the token.
 * Every operation replaces the shared retornoWebService field first, because
 * verificarSeOcorreuErro appends its messages to whatever object that field holds at that moment.
 * alterarVencimento and pedidoDeBaixa both go through comandoInstrucao, which posts to one
 * instruction endpoint.
 */
package br.com.velvonor.webservice.bancos.sicredi;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Banco;
import br.com.velvonor.boletos.common.Boleto;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.common.enums.CodigoDescontoEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoJurosMoraEnum;
import br.com.velvonor.webservice.common.ApiAbstract;
import br.com.velvonor.webservice.common.RetornoWebService;
import br.com.velvonor.webservice.exception.TokemException;
import br.com.velvonor.webservice.util.Pair;

import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.log4j.Logger;

public class Sicredi extends ApiAbstract {

	// -Dsicredi.url points the API at another server (the stand-in in stubs/services)
	private static final String SERVIDOR = System.getProperty("sicredi.url", "https://cobrancaonline.sicredi.com.br");

	/**
	 * Every URL is built from SERVIDOR, which is read once when the class loads, so changing the
	 * sicredi.url property afterwards has no effect.
	 */
	private final String URL_ACESSO = SERVIDOR + "/sicredi-cobranca-ws-ecomm-api/ecomm/v1/boleto/";

	// autenticacao
	private final String URL_AUTENTICACAO = SERVIDOR + "/sicredi-cobranca-ws-ecomm-api/ecomm/v1/boleto/autenticacao";

	// Emissao
	private final String URL_EMISSAO = SERVIDOR + "/sicredi-cobranca-ws-ecomm-api/ecomm/v1/boleto/emissao";

	// consulta
	private final String URL_CONSULTA = SERVIDOR + "/sicredi-cobranca-ws-ecomm-api/ecomm/v1/boleto/consulta?agencia=%s&posto=%s&cedente=%s&nossoNumero=%s";

	// status (health)
	private final String URL_STATUS = SERVIDOR + "/sicredi-cobranca-ws-ecomm-api/ecomm/v1/boleto/health";

	// alterar vencimento e pedido de baixa
	private final String URL_INSTRUCAO = SERVIDOR + "/sicredi-cobranca-ws-ecomm-api/ecomm/v1/boleto/comandoInstrucao";

	/**
	 * Reassigned at the start of every public operation; it is the object that
	 * verificarSeOcorreuErro writes into and the one that is returned.
	 */
	private RetornoWebService retornoWebService = new RetornoWebService();

	private String token;

	/**
	 * A token whose length is not exactly 64 aborts construction with TokemException, and a null
	 * token fails sooner with NullPointerException from length().
	 */
	public Sicredi(String token) throws TokemException {
		this.retornoWebService.setBanco(BancosEnum.SICREDI);
		this.token = token;
		if (token.length() != 64) {
			throw new TokemException("Tamanho do tokem informado invalido!");
		}
	}

	/**
	 * Autentica no Sicredi usando o token informado e retorna a chave de
	 * transação com a sua data de expiração.
	 * 
	 * @throws Exception
	 * 
	 * @Token requerido
	 */
	public RetornoWebService autenticacao() throws Exception {

		Pair<Integer, Map<String, String>> retorno = sendPost(URL_AUTENTICACAO, null, getHeader(), null);
		retornoWebService = new RetornoWebService();
		// Only status 200 counts as success here, whereas verificarSeOcorreuErro also accepts 201.
		if (retorno.getLeft() == HttpStatus.SC_OK) {
			retornoWebService.setChaveAutenticacao(retorno.getRight().get("chaveTransacao"));
			// dataExpiracao must match this pattern exactly, with a literal T between date and
			// time. It is read in the JVM default time zone, and text that does not parse makes
			// the method throw ParseException.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			retornoWebService.setValidadeChaveAutenticacao(sdf.parse(retorno.getRight().get("dataExpiracao")));

		} else {
			retornoWebService.getErros().add("Ocorreu um erro ao tentar autenticar. ".concat(retorno.getRight().get("mensagem")));
		}
		retornoWebService.setRetorno(retorno);
		return retornoWebService;
	}

	/**
	 * Realiza a emissão do boleto, enviando as informações do beneficiário,
	 * do pagador, de vencimento, valor, desconto, juros e multa.
	 * 
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws KeyStoreException
	 * @throws KeyManagementException
	 * 
	 * @Token Requerido
	 */
	public RetornoWebService emissao(Boleto boleto) throws IOException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException {

		retornoWebService = new RetornoWebService();

		JsonObject pagador = new JsonObject();
		Logger logger = Logger.getLogger(Sicredi.class);

		// Beneficiary fields come from the boleto's Banco and pass through FormatterHelper with
		// widths 4, 2 and 5; posto is taken from the agency check digit.
		pagador.addProperty("agencia", FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getAgencia(), 4).toString());
		pagador.addProperty("posto", FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getDigitoAgencia(), 2));
		pagador.addProperty("cedente", FormatterHelper.preencherZeroEsquerda(boleto.getBanco().getContaCorrente(), 5));
		pagador.addProperty("nossoNumero", boleto.getNossoNumeroSemFormatacao());
		// A payer document of exactly 11 characters gives tipoPessoa 1 (CPF) and any other length
		// gives 2. A punctuated 14-character CPF would therefore also get 2.
		pagador.addProperty("tipoPessoa", boleto.getSacado().getDocumento().length() == 11 ? "1" : "2");
		pagador.addProperty("cpfCnpj", boleto.getSacado().getDocumento());
		// Name, street and city are normalized, sized to 40, 40 and 25 by espacoDireita, then
		// trimmed so that no trailing spaces are sent.
		pagador.addProperty("nome", FormatterHelper.espacoDireita(FormatterHelper.normalizarString(boleto.getSacado().getNome()), 40).trim());
		pagador.addProperty("endereco", FormatterHelper.espacoDireita(FormatterHelper.normalizarString(boleto.getSacado().getEndereco().getLogradouro()), 40).trim());
		pagador.addProperty("cidade", FormatterHelper.espacoDireita(FormatterHelper.normalizarString(boleto.getSacado().getEndereco().getCidade()), 25).trim());
		pagador.addProperty("uf", boleto.getSacado().getEndereco().getUf());
		pagador.addProperty("cep", boleto.getSacado().getEndereco().getCep());
		pagador.addProperty("telefone", boleto.getSacado().getTelefone());
		pagador.addProperty("especieDocumento", "A");
		pagador.addProperty("seuNumero", boleto.getNumeroDocumento());
		pagador.addProperty("dataVencimento", FormatterHelper.dateToStringComBarra(boleto.getDataVencimento()));
		pagador.addProperty("valor", boleto.getValorBoleto().toString());
		// tipoDesconto is B only for PERCENTUAL_ATE_A_DATA_INFORMADA and A for any other code, so
		// getDesconto() must be non-null even when no discount value is sent.
		pagador.addProperty("tipoDesconto", boleto.getDesconto().getCodioDesconto().equals(CodigoDescontoEnum.PERCENTUAL_ATE_A_DATA_INFORMADA) ? "B" : "A");
		// The discount value and date are sent only when the discount is above zero. The date is
		// the due date from dateToString with 00 placed in front.
		if (boleto.getValorDescontos().compareTo(BigDecimal.ZERO) > 0) {
			pagador.addProperty("valorDesconto1", boleto.getValorDescontos().toString());
			pagador.addProperty("dataDesconto1", new StringBuilder("00").append(FormatterHelper.dateToString(boleto.getDataVencimento())).toString());
		}

		// tipoJuros follows the same rule, with B only for TAXA_MENSAL. juros itself is added as a
		// number rather than a string, and only when it is positive.
		pagador.addProperty("tipoJuros", boleto.getJuros().getCodioJurosMulta().equals(CodigoJurosMoraEnum.TAXA_MENSAL) ? "B" : "A");
		if (boleto.getJuros().getValorJuros().compareTo(BigDecimal.ZERO) > 0)
			pagador.addProperty("juros", boleto.getJuros().getValorJuros());

		if (boleto.getMulta() != null)
			pagador.addProperty("multas", boleto.getMulta().getValorPercentualMulta());

		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		// The pretty-printed request body is logged at INFO before sending, including the payer's
		// name, document and address.
		logger.info((new StringBuilder()).append("Arquivo JSON gerado enviado para a URL : ").append(URL_EMISSAO).append("\n").append(gson.toJson(pagador)).toString());

		Pair<Integer, Map<String, String>> retorno = sendPost(URL_EMISSAO, null, getHeader(), pagador);
		verificarSeOcorreuErro(retorno);
		retornoWebService.setRetorno(retorno);
		return retornoWebService;
	}

	/**
	 * Consulta boleto e retorna suas informações cadastrais.
	 * 
	 * @throws Exception
	 * 
	 * @Token Requerido
	 */
	public RetornoWebService consulta(Banco banco, String nossoNumeroFormatado) throws Exception {

		retornoWebService = new RetornoWebService();

		// The four %s slots are filled in order with agencia, digitoAgencia (posto), contaCorrente
		// (cedente) and the nosso número, as given, without the formatting applied to request
		// bodies.
		Pair<Integer, Map<String, String>> retorno = sendGet(String.format(URL_CONSULTA, banco.getAgencia(), banco.getDigitoAgencia(), banco.getContaCorrente(), nossoNumeroFormatado),
				getHeader());
		verificarSeOcorreuErro(retorno);
		retornoWebService.setRetorno(retorno);
		return retornoWebService;
	}

	/**
	 * Confirma a disponibilidade do serviço.
	 * 
	 * @throws Exception
	 * 
	 * @Token não requerido
	 */
	public RetornoWebService health() throws Exception {
		retornoWebService = new RetornoWebService();
		// health passes null headers, so no token is sent, and it runs no error check, so the
		// caller must read the status from the returned pair.
		retornoWebService.setRetorno(sendGet(URL_STATUS, null));
		return retornoWebService;
	}

	/**
	 * Solicita a alteração da data de vencimento do título.
	 * 
	 * @param banco
	 * @param nossoNumeroFormatado
	 * @param dataVencimento
	 * @throws Exception
	 */

	public RetornoWebService alterarVencimento(Banco banco, String nossoNumeroFormatado, Date dataVencimento) throws Exception {
		return comandoInstrucao(banco, nossoNumeroFormatado, "ALTERACAO_VENCIMENTO", dataVencimento);
	}

	/**
	 * Solicita ao banco pedido de baixa do boleto.
	 * 
	 * @param banco
	 * @param nossoNumeroFormatado
	 * @throws Exception
	 */
	public RetornoWebService pedidoDeBaixa(Banco banco, String nossoNumeroFormatado) throws Exception {
		return comandoInstrucao(banco, nossoNumeroFormatado, "PEDIDO_BAIXA", null);
	}

	/**
	 * Envia um comando de instrução (alteração de vencimento ou pedido de
	 * baixa) para o boleto informado.
	 * 
	 * @param banco
	 * @param nossoNumeroFormatado
	 * @param instrucao
	 * @param dataVencimento
	 * @throws Exception
	 */
	private RetornoWebService comandoInstrucao(Banco banco, String nossoNumeroFormatado, String instrucao, Date dataVencimento) throws Exception {
		retornoWebService = new RetornoWebService();
		JsonObject pagador = new JsonObject();
		pagador.addProperty("agencia", FormatterHelper.preencherZeroEsquerda(banco.getAgencia(), 4).toString());
		pagador.addProperty("posto", FormatterHelper.preencherZeroEsquerda(banco.getDigitoAgencia(), 2));
		pagador.addProperty("cedente", FormatterHelper.preencherZeroEsquerda(banco.getContaCorrente(), 5));
		pagador.addProperty("nossoNumero", nossoNumeroFormatado);
		// Matching is case-insensitive and the upper-cased name is what gets sent. An unrecognized
		// instruction falls to default, and the body is posted without instrucaoComando.
		switch (instrucao.toUpperCase()) {
		case "PEDIDO_BAIXA":
			pagador.addProperty("instrucaoComando", instrucao.toUpperCase());
			break;
		case "ALTERACAO_VENCIMENTO":
			pagador.addProperty("instrucaoComando", instrucao.toUpperCase());
			pagador.addProperty("tipoVencimento", "DATA_ESPECIFICA");
			// Only this branch reads dataVencimento, so the null that pedidoDeBaixa passes is
			// never used.
			pagador.addProperty("data1", FormatterHelper.parseDateToString(dataVencimento));
			break;
		default:
			break;
		}

		Pair<Integer, Map<String, String>> retorno = sendPost(URL_INSTRUCAO, null, getHeader(), pagador);
		verificarSeOcorreuErro(retorno);
		retornoWebService.setRetorno(retorno);
		return retornoWebService;
	}

	/**
	 * A new map is built for each call, holding the JSON content type and the raw token under the
	 * header name token.
	 */
	private Map<String, String> getHeader() {
		Map<String, String> header = Maps.newHashMap();
		header.put("Content-Type", "application/json");
		header.put("token", token);
		return header;
	}

	private void verificarSeOcorreuErro(Pair<Integer, Map<String, String>> retorno) {
		// Both 200 and 201 count as success, and any other status adds one error. For example, a
		// 400 whose body has mensagem X yields the prefix followed by X. A null body records only
		// the prefix.
		if (retorno.getLeft() != HttpStatus.SC_OK && retorno.getLeft() != HttpStatus.SC_CREATED) {
			String mensagemErro = "Ocorreu um erro ao tentar enviar dados da empresa. ";
			if (retorno.getRight() != null)
				retornoWebService.getErros().add(mensagemErro.concat(retorno.getRight().get("mensagem")));
			else
				retornoWebService.getErros().add(mensagemErro);
		}
	}
}
