/*
 * Sends local catalog, customer, supplier, payment and order records to a remote HTTP integration
 * API, and reads lists and single records back. Writes are form-encoded POST or PUT requests and
 * reads are plain GET requests, each carrying the integration token and the company CNPJ as
 * headers. Each public entry point first checks that a token string and a company are set, then
 * builds name/value pairs from the entity. It sends them through sendRequestPost, sendRequestPut,
 * sendRequestGet or sendRequestGetList, which open a fresh HTTP client, read the body as UTF-8 and
 * pair the status code with the parsed JSON. For writes, status 200 or 201 is success, and most of
 * them then hand the returned JSON object to the entity through setIntegracaoProVendas. Failures
 * are appended as readable text to the inherited erros list instead of being thrown, and the batch
 * sendAll methods call limparErros once before looping over the single-item sends.
 */
package br.com.velvonor.ecf.api;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.aplicacao.utils.Pair;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.meiopagamento.BandeiraCartaoEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.proVendas.pedido.PedidoProVendas;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.dominio.modelo.tokensIntegracao.TokenIntegracao;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * API de integração com o Pro Vendas.
 */
public class IntegradorProVendasApi extends ApiAbstract {

	/**
	 * Used only by sendPedido. Gson writes any Date fields inside the order as year-month-day text
	 * with no time part, so the time of day is not sent.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();

	/**
	 * Base address for every endpoint: the configured property when it is non-blank, otherwise a
	 * built-in default, followed by the integration path segment. StringUtils.defaultIfBlank
	 * treats null, empty and whitespace-only values as missing. Because the field is static, the
	 * property is read once, when the class loads.
	 */
	private static final String URL_API = StringUtils.defaultIfBlank(PropertiesHelper.getProperty("provendas.url"), "https://api.integracao.example") + "/integracoes/";
	/**
	 * Every endpoint constant ends with a slash so the alterarReferencia methods can append a
	 * remote codigo directly. For example, URL_API_MARCAS plus "7" gives the base followed by
	 * marcas/7.
	 */
	public static final String URL_API_DEPARTAMENTOS = URL_API.concat("departamentos/");
	public static final String URL_API_VENDEDORES = URL_API.concat("users/");
	public static final String URL_API_SUBDEPARTAMENTOS = URL_API.concat("subdepartamentos/");
	public static final String URL_API_MARCAS = URL_API.concat("marcas/");
	public static final String URL_API_UNIDADES_MEDIDA = URL_API.concat("unidades_medida/");
	public static final String URL_API_FORMA_PAGAMENTO = URL_API.concat("forma_pagamentos/");
	public static final String URL_API_FORNECEDORES = URL_API.concat("fornecedores/");
	public static final String URL_API_CLIENTES = URL_API.concat("clientes/");
	public static final String URL_API_PEDIDOS = URL_API.concat("pedidos/");
	public static final String URL_API_PRODUTOS_SERVICOS = URL_API.concat("produtos/");
	public static final String URL_API_BANDEIRAS = URL_API.concat("bandeira_cartao/");
	public static final String URL_API_MAQUINAS_CARTAO = URL_API.concat("maquina_cartao/");

	/**
	 * Instance logger named after the runtime class, so a subclass logs under its own name.
	 */
	private Logger log = Logger.getLogger(this.getClass());

	/**
	 * Supplies the token header in getHeader. validarTokenEmpresa rejects every call while this is
	 * null or its token text is blank.
	 */
	private TokenIntegracao token;
	/**
	 * Supplies the cnpj header. A null empresa makes validarTokenEmpresa cancel every public call.
	 */
	private Empresa empresa;

	/**
	 * Used only by sendCliente, to decide whether a non-individual client's cpf_cnpj is sent or
	 * replaced by an empty value.
	 */
	private CnpjValidator cnpjValidator = new CnpjValidator();

	/**
	 * Neither argument is checked here. A missing token or company is only detected per call by
	 * validarTokenEmpresa, and setToken or setEmpresa can supply them later.
	 */
	public IntegradorProVendasApi(TokenIntegracao token, Empresa empresa) {
		this.token = token;
		this.empresa = empresa;
	}

	/**
	 * Returns the parsed JSON array on HTTP 200. It returns null on a failed token/company check
	 * (adding no message), on any other status, or on any exception; in the last two cases a
	 * message is added to erros.
	 */
	public JsonArray getJsonArray(String url) {
		limparErros();

		if (!validarTokenEmpresa().isOK()) {
			return null;
		}

		try {
			Pair<Integer, JsonElement> retorno = sendRequestGetList(url, getHeader());
			// Only 200 is success for reads. sendRequestGetList parses a body that contains
			// "errors": as an object, which is the shape the cast below expects. A non-200 body
			// without that key comes back as an array, the cast throws, and the catch records the
			// exception message instead.
			if (retorno.getLeft() != 200) {
				JsonObject obj = (JsonObject) retorno.getRight();
				// Uses the first entry of the errors array. For {"errors":["Token inválido"]} the
				// stored text is the fixed sentence immediately followed by Token inválido, with
				// no separator.
				erros.add("Ocorreu um erro ao tentar buscar registros.".concat(obj.getAsJsonArray("errors").get(0).getAsString()));
				return null;

			}
			return (JsonArray) retorno.getRight();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao tentar buscar registros.", e);
			erros.add(e.getMessage());
		}
		return null;
	}

	/**
	 * Single-record counterpart of getJsonArray: returns the parsed object on 200, otherwise null
	 * with a message in erros.
	 */
	public JsonObject getJsonElement(String url) {
		limparErros();

		if (!validarTokenEmpresa().isOK()) {
			return null;
		}

		try {
			Pair<Integer, JsonElement> retorno = sendRequestGet(url, getHeader());
			if (retorno.getLeft() != 200) {
				JsonObject obj = (JsonObject) retorno.getRight();
				// getAsJsonArray yields null when the body has no "errors" member, which sends the
				// lookup on to "message" below. For {"message":"Not found"} the stored text is the
				// fixed sentence followed by Not found.
				if (obj.getAsJsonArray("errors") != null) {
					erros.add("Ocorreu um erro ao tentar buscar registros.".concat(obj.getAsJsonArray("errors").get(0).getAsString()));
					return null;
				}
				
				erros.add("Ocorreu um erro ao tentar buscar registros.".concat(obj.get("message").getAsString()));
				return null;
			}
			return (JsonObject) retorno.getRight();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao tentar buscar registros.", e);
			erros.add(e.getMessage());
		}
		return null;
	}

	/**
	 * Calls limparErros once, then posts each client with sendCliente. The per-item statuses are
	 * not inspected, so the method returns OK_STATUS after the loop even when items fail; each
	 * failure shows up only as an entry in erros. An empty list posts nothing and returns
	 * OK_STATUS.
	 */
	public IStatus sendAllClientes(List<ClienteFornecedor> clientes) {
		limparErros();

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}
		for (ClienteFornecedor cliente : clientes) {
			sendCliente(cliente);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Posts one client as form fields and, on 200 or 201, stores the response object on the
	 * client. It does not call limparErros, so repeated direct calls keep adding to erros until
	 * another entry point calls limparErros.
	 */
	public IStatus sendCliente(ClienteFornecedor cliente) {

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}

		Pair<Integer, JsonElement> retorno = null;

		List<NameValuePair> urlParameters = Lists.newArrayList();
		// Legal entities are sent under their razão social and everyone else under their nome
		// fantasia. fantasia always comes from getNomeFantasia, so for individuals both fields are
		// built from the same getter.
		urlParameters.add(new BasicNameValuePair("nome", FormatterHelper.normalizarString(cliente.isPessoaJuridica() ? cliente.getRazaoSocial() : cliente.getNomeFantasia())));
		urlParameters.add(new BasicNameValuePair("fantasia", FormatterHelper.normalizarString(cliente.getNomeFantasia())));
		// The document number is sent only when it passes the validator for the person type:
		// CpfValidator for individuals and cnpjValidator otherwise, and only when it differs from
		// the fixed literal compared alongside. Otherwise cpf_cnpj is sent empty and the post
		// still goes ahead instead of being rejected.
		if (cliente.isPessoaFisica()) {
			urlParameters.add(new BasicNameValuePair("cpf_cnpj", CpfValidator.isCPF(cliente.getCpfCnpj()) && !cliente.getCpfCnpj().equals("00000000000") ? FormatterHelper.normalizarString(cliente.getCpfCnpj()) : ""));
		} else {
			urlParameters.add(new BasicNameValuePair("cpf_cnpj", cnpjValidator.isValid(cliente.getCpfCnpj(), null) && !cliente.getCpfCnpj().equals("00000000000") ? FormatterHelper.normalizarString(cliente.getCpfCnpj()) : ""));
		}

		// Legal entities send their inscrição estadual in ie_rg, and everyone else sends their RG.
		urlParameters.add(new BasicNameValuePair("ie_rg", FormatterHelper.normalizarString(cliente.isPessoaJuridica() ? cliente.getInscricaoEstadual() : cliente.getRg())));
		urlParameters.add(new BasicNameValuePair("observacao", FormatterHelper.normalizarString(cliente.getObservacoes())));
		urlParameters.add(new BasicNameValuePair("cep", FormatterHelper.normalizarString(cliente.getCep())));
		urlParameters.add(new BasicNameValuePair("endereco", FormatterHelper.normalizarString(cliente.getEndereco())));
		urlParameters.add(new BasicNameValuePair("numero", FormatterHelper.normalizarString(cliente.getNumero())));
		urlParameters.add(new BasicNameValuePair("bairro", FormatterHelper.normalizarString(cliente.getBairro())));
		urlParameters.add(new BasicNameValuePair("complemento", FormatterHelper.normalizarString(cliente.getComplemento())));
		// Sends the municipality's id as municipio_codigo_ibge, or an empty value when no
		// municipality is set. The id is converted with toString and not passed through
		// normalizarString.
		urlParameters.add(new BasicNameValuePair("municipio_codigo_ibge", cliente.getMunicipio() != null ? cliente.getMunicipio().getId().toString() : ""));
		urlParameters.add(new BasicNameValuePair("telefone", FormatterHelper.normalizarString(cliente.getTelefone())));
		urlParameters.add(new BasicNameValuePair("telefone2", FormatterHelper.normalizarString(cliente.getCelular())));
		urlParameters.add(new BasicNameValuePair("contato", FormatterHelper.normalizarString(cliente.getNomeContato())));
		urlParameters.add(new BasicNameValuePair("email", FormatterHelper.normalizarString(cliente.getEmail())));
		// tipo is "1" for an individual and "0" for anything else.
		urlParameters.add(new BasicNameValuePair("tipo", FormatterHelper.normalizarString(cliente.isPessoaFisica() ? "1" : "0")));
		// referencia is the local client id, the same value alterarReferenciaCliente sends, which
		// ties the remote record back to this row.
		urlParameters.add(new BasicNameValuePair("referencia", FormatterHelper.normalizarString(cliente.getId().toString())));

		try {
			// sendRequestPost has no special 401 branch, so an authentication failure arrives here
			// as an ordinary non-2xx status and is reported through the message rule below.
			retorno = sendRequestPost(URL_API_CLIENTES, urlParameters, getHeader());

			// The body is cast to JsonObject before the status is checked. A response that is not
			// a JSON object throws a ClassCastException, which the IOException catch below does
			// not handle, so it propagates to the caller.
			JsonObject obj = (JsonObject) retorno.getRight();
			if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
				// Only 200 and 201 are success. The error text is "message" when present,
				// otherwise "errors" read as a single string. If "errors" is an array, its first
				// entry is used.
				erros.add(cliente.getNome().concat(": ").concat(obj.get("message") == null ? (obj.get("errors").isJsonArray() ? obj.getAsJsonArray("errors").get(0).getAsString() : obj.get("errors").getAsString()) : obj.get("message").getAsString()));
				return Status.CANCEL_STATUS;
			}
			// On success the whole response object is handed to the client through
			// setIntegracaoProVendas.
			cliente.setIntegracaoProVendas(obj);
			return Status.OK_STATUS;
		} catch (IOException e) {
			// Only IOException is caught here, which covers connection and read failures; its text
			// is appended right after the fixed sentence.
			erros.add("Ocorreu um erro ao tentar registrar cliente.".concat(e.getMessage()));
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * Same batch pattern as sendAllClientes: one limparErros call, one token check, then
	 * sendProduto for each item with the results ignored, returning OK_STATUS once the loop ends.
	 */
	public IStatus sendAllProdutos(List<Produto> produtos) {
		limparErros();

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}
		for (Produto produto : produtos) {
			sendProduto(produto);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Posts a product to the endpoint it shares with sendServico, marked as not a service with
	 * servico "false" and tipo "U", and keyed by its codigo interno as referencia.
	 */
	public IStatus sendProduto(Produto produto) {

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}

		Pair<Integer, JsonElement> retorno = null;

		List<NameValuePair> urlParameters = Lists.newArrayList();
		urlParameters.add(new BasicNameValuePair("descricao", FormatterHelper.normalizarString(produto.getDescricao())));
		// The codigo interno is also what alterarReferenciaProduto sends, so both paths link
		// through the same key.
		urlParameters.add(new BasicNameValuePair("referencia", FormatterHelper.normalizarString(produto.getCodigoInterno())));
		urlParameters.add(new BasicNameValuePair("servico", "false"));
		urlParameters.add(new BasicNameValuePair("tipo", "U"));

		urlParameters.add(new BasicNameValuePair("ean", FormatterHelper.normalizarString(produto.getEanComercial())));
		// valor is the plain toString of the unit price, with no locale formatting applied.
		urlParameters.add(new BasicNameValuePair("valor", produto.getValorUnitarioComercial().toString()));
		// The department, subdepartment and brand links go out as their local codigo, and the unit
		// link as its sigla. These match the referencia values that sendDepartamento,
		// sendSubepartamento, sendMarca and sendUnidadeMedida post, and a missing link becomes an
		// empty value.
		urlParameters.add(new BasicNameValuePair("departamento_referencia", produto.getDepartamento() != null ? produto.getDepartamento().getCodigo().toString() : ""));
		urlParameters.add(new BasicNameValuePair("subdepartamento_referencia", produto.getSubdepartamento() != null ? produto.getSubdepartamento().getCodigo().toString() : ""));
		urlParameters.add(new BasicNameValuePair("marca_referencia", produto.getMarca() != null ? produto.getMarca().getCodigo().toString() : ""));
		urlParameters.add(new BasicNameValuePair("unidade_medida_referencia", produto.getUnidadeMedidaComercial() != null ? produto.getUnidadeMedidaComercial().getSigla() : ""));

		try {
			retorno = sendRequestPost(URL_API_PRODUTOS_SERVICOS, urlParameters, getHeader());
			JsonObject obj = (JsonObject) retorno.getRight();
			// Same success range and message selection as sendCliente, labelled with the product
			// description.
			if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
				erros.add(produto.getDescricao().concat(": ").concat(obj.get("message") == null ? (obj.get("errors").isJsonArray() ? obj.getAsJsonArray("errors").get(0).getAsString() : obj.get("errors").getAsString()) : obj.get("message").getAsString()));
				return Status.CANCEL_STATUS;
			}

			// The response is stored only on success; on any failure return the product keeps
			// whatever link it already had.
			produto.setIntegracaoProVendas(obj);
		} catch (IOException e) {
			erros.add("Ocorreu um erro ao tentar registrar produto.".concat(e.getMessage()));
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	/**
	 * Supplier batch: one limparErros call and one token check, then sendFornecedor for each item.
	 * Item failures appear only in erros and the method still returns OK_STATUS.
	 */
	public IStatus sendAllFornecedores(List<ClienteFornecedor> fornecedores) {
		limparErros();

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}
		for (ClienteFornecedor fornecedor : fornecedores) {
			sendFornecedor(fornecedor);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Posts a supplier with name, document, registration and address fields. Unlike sendCliente,
	 * cpf_cnpj is sent without validation, and no referencia, tipo, contact, phone or email field
	 * is included.
	 */
	public IStatus sendFornecedor(ClienteFornecedor fornecedor) {

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}

		Pair<Integer, JsonElement> retorno = null;

		List<NameValuePair> urlParameters = Lists.newArrayList();
		// Same naming rule as for clients: razão social for legal entities, nome fantasia
		// otherwise.
		urlParameters.add(new BasicNameValuePair("nome", FormatterHelper.normalizarString(fornecedor.isPessoaJuridica() ? fornecedor.getRazaoSocial() : fornecedor.getNomeFantasia())));
		urlParameters.add(new BasicNameValuePair("fantasia", FormatterHelper.normalizarString(fornecedor.getNomeFantasia())));

		urlParameters.add(new BasicNameValuePair("cpf_cnpj", FormatterHelper.normalizarString(fornecedor.getCpfCnpj())));
		urlParameters.add(new BasicNameValuePair("ie_rg", FormatterHelper.normalizarString(fornecedor.isPessoaJuridica() ? fornecedor.getInscricaoEstadual() : fornecedor.getRg())));

		urlParameters.add(new BasicNameValuePair("cep", FormatterHelper.normalizarString(fornecedor.getCep())));
		urlParameters.add(new BasicNameValuePair("endereco", FormatterHelper.normalizarString(fornecedor.getEndereco())));
		urlParameters.add(new BasicNameValuePair("numero", FormatterHelper.normalizarString(fornecedor.getNumero())));
		urlParameters.add(new BasicNameValuePair("bairro", FormatterHelper.normalizarString(fornecedor.getBairro())));
		urlParameters.add(new BasicNameValuePair("complemento", FormatterHelper.normalizarString(fornecedor.getComplemento())));
		urlParameters.add(new BasicNameValuePair("municipio_codigo_ibge", fornecedor.getMunicipio() != null ? fornecedor.getMunicipio().getId().toString() : ""));

		try {
			retorno = sendRequestPost(URL_API_FORNECEDORES, urlParameters, getHeader());
			JsonObject obj = (JsonObject) retorno.getRight();
			if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
				// The error text is prefixed with the supplier's getNome, followed by the API's
				// message or its first error.
				erros.add(fornecedor.getNome().concat(": ").concat(obj.get("message") == null ? (obj.get("errors").isJsonArray() ? obj.getAsJsonArray("errors").get(0).getAsString() : obj.get("errors").getAsString()) : obj.get("message").getAsString()));
				return Status.CANCEL_STATUS;
			}

			fornecedor.setIntegracaoProVendas(obj);
		} catch (IOException e) {
			erros.add("Ocorreu um erro ao tentar registrar fornecedor.".concat(e.getMessage()));
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	/**
	 * Department batch: one limparErros call and one token check, then sendDepartamento for each
	 * item; returns OK_STATUS whatever the item outcomes.
	 */
	public IStatus sendAllDepartamentos(List<Departamento> departamentos) {
		limparErros();

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}
		for (Departamento departamento : departamentos) {
			sendDepartamento(departamento);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Posts a department with its description and its local codigo as referencia. sendProduto and
	 * sendSubepartamento point back to it through that same codigo.
	 */
	public IStatus sendDepartamento(Departamento departamento) {

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}

		Pair<Integer, JsonElement> retorno = null;

		List<NameValuePair> urlParameters = Lists.newArrayList();
		urlParameters.add(new BasicNameValuePair("descricao", FormatterHelper.normalizarString(departamento.getDescricao())));
		urlParameters.add(new BasicNameValuePair("referencia", departamento.getCodigo().toString()));

		try {
			retorno = sendRequestPost(URL_API_DEPARTAMENTOS, urlParameters, getHeader());
			JsonObject obj = (JsonObject) retorno.getRight();
			if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
				erros.add(departamento.getDescricao().concat(": ").concat(obj.get("message") == null ? (obj.get("errors").isJsonArray() ? obj.getAsJsonArray("errors").get(0).getAsString() : obj.get("errors").getAsString()) : obj.get("message").getAsString()));
				return Status.CANCEL_STATUS;
			}
			departamento.setIntegracaoProVendas(obj);
			return Status.OK_STATUS;
		} catch (IOException e) {
			erros.add("Ocorreu um erro ao tentar registrar departamento.".concat(e.getMessage()));
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * Subdepartment batch with the same pattern: one limparErros call, then one post per item,
	 * with item statuses ignored.
	 */
	public IStatus sendAllSubepartamentos(List<Subdepartamento> sudepartamentos) {
		limparErros();

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}

		for (Subdepartamento subdepartamento : sudepartamentos) {
			sendSubepartamento(subdepartamento);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Posts a subdepartment with its description, its codigo as referencia, and its parent
	 * department's codigo as departamento_referencia, which is empty when it has no department.
	 */
	public IStatus sendSubepartamento(Subdepartamento subdepartamento) {

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}

		Pair<Integer, JsonElement> retorno = null;

		List<NameValuePair> urlParameters = Lists.newArrayList();
		urlParameters.add(new BasicNameValuePair("descricao", FormatterHelper.normalizarString(subdepartamento.getDescricao())));
		urlParameters.add(new BasicNameValuePair("referencia", subdepartamento.getCodigo().toString()));
		urlParameters.add(new BasicNameValuePair("departamento_referencia", subdepartamento.getDepartamento() != null ? subdepartamento.getDepartamento().getCodigo().toString() : ""));

		try {
			retorno = sendRequestPost(URL_API_SUBDEPARTAMENTOS, urlParameters, getHeader());
			JsonObject obj = (JsonObject) retorno.getRight();
			if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
				erros.add(subdepartamento.getDescricao().concat(": ").concat(obj.get("message") == null ? (obj.get("errors").isJsonArray() ? obj.getAsJsonArray("errors").get(0).getAsString() : obj.get("errors").getAsString()) : obj.get("message").getAsString()));
				return Status.CANCEL_STATUS;
			}

			subdepartamento.setIntegracaoProVendas(obj);
			return Status.OK_STATUS;
		} catch (IOException e) {
			erros.add("Ocorreu um erro ao tentar registrar subdepartamento.".concat(e.getMessage()));
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * Card-brand batch over enum constants. Each response is passed to the enum constant itself,
	 * and the JVM holds a single instance per constant.
	 */
	public IStatus sendAllBandeiras(List<BandeiraCartaoEnum> bandeiras) {
		limparErros();

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}
		for (BandeiraCartaoEnum bandeira : bandeiras) {
			sendBandeira(bandeira);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Posts a card brand with getDescricaoForma as descricao and its codigo as referencia, the
	 * same key alterarReferenciaBandeira sends.
	 */
	public IStatus sendBandeira(BandeiraCartaoEnum bandeira) {

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}

		Pair<Integer, JsonElement> retorno = null;

		List<NameValuePair> urlParameters = Lists.newArrayList();
		urlParameters.add(new BasicNameValuePair("descricao", FormatterHelper.normalizarString(bandeira.getDescricaoForma())));
		urlParameters.add(new BasicNameValuePair("referencia", bandeira.getCodigo().toString()));

		try {
			retorno = sendRequestPost(URL_API_BANDEIRAS, urlParameters, getHeader());
			JsonObject obj = (JsonObject) retorno.getRight();
			if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
				erros.add(bandeira.getDescricaoForma().concat(": ").concat(obj.get("message") == null ? (obj.get("errors").isJsonArray() ? obj.getAsJsonArray("errors").get(0).getAsString() : obj.get("errors").getAsString()) : obj.get("message").getAsString()));
				return Status.CANCEL_STATUS;
			}

			bandeira.setIntegracaoProVendas(obj);
		} catch (IOException e) {
			erros.add("Ocorreu um erro ao tentar registrar bandeira.".concat(e.getMessage()));
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	/**
	 * Card-machine batch: one limparErros call, then sendMaquinaCartao for each item, returning
	 * OK_STATUS regardless of item failures.
	 */
	public IStatus sendAllMaquinasCartao(List<MaquinaCartao> maquinasCartao) {
		limparErros();

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}
		for (MaquinaCartao maquina : maquinasCartao) {
			sendMaquinaCartao(maquina);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Posts a card machine with its description, the cpf_cnpj of its linked ClienteFornecedor as
	 * cnpj_credenciadora, the optional establishment number, and its id as referencia.
	 * alterarReferenciaMaquinaCartao sends the same id.
	 */
	public IStatus sendMaquinaCartao(MaquinaCartao maquina) {

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}

		Pair<Integer, JsonElement> retorno = null;

		List<NameValuePair> urlParameters = Lists.newArrayList();
		urlParameters.add(new BasicNameValuePair("descricao", FormatterHelper.normalizarString(maquina.getDescricao())));
		urlParameters.add(new BasicNameValuePair("cnpj_credenciadora", FormatterHelper.normalizarString(maquina.getClienteFornecedor().getCpfCnpj())));
		// numero_estabelecimento is optional and goes out as an empty value when it is null.
		urlParameters.add(new BasicNameValuePair("numero_estabelecimento", maquina.getNumeroEstabelecimento() != null ? maquina.getNumeroEstabelecimento().toString() : ""));
		urlParameters.add(new BasicNameValuePair("referencia", maquina.getId().toString()));
		try {
			retorno = sendRequestPost(URL_API_MAQUINAS_CARTAO, urlParameters, getHeader());

			JsonObject obj = (JsonObject) retorno.getRight();
			if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
				erros.add(maquina.getDescricao().concat(": ").concat(obj.get("message") == null ? (obj.get("errors").isJsonArray() ? obj.getAsJsonArray("errors").get(0).getAsString() : obj.get("errors").getAsString()) : obj.get("message").getAsString()));
				return Status.CANCEL_STATUS;
			}
			maquina.setIntegracaoProVendas(obj);
			return Status.OK_STATUS;
		} catch (IOException e) {
			erros.add("Ocorreu um erro ao tentar registrar máquina de cartão.".concat(e.getMessage()));
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * Brand batch: one limparErros call and one token check, then sendMarca for each item, with
	 * results ignored.
	 */
	public IStatus sendAllMarcas(List<Marca> marcas) {
		limparErros();

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}
		for (Marca marca : marcas) {
			sendMarca(marca);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Posts a brand with its description and its codigo as referencia, the same codigo sendProduto
	 * puts in marca_referencia.
	 */
	public IStatus sendMarca(Marca marca) {

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}

		Pair<Integer, JsonElement> retorno = null;

		List<NameValuePair> urlParameters = Lists.newArrayList();
		urlParameters.add(new BasicNameValuePair("descricao", FormatterHelper.normalizarString(marca.getDescricao())));
		urlParameters.add(new BasicNameValuePair("referencia", marca.getCodigo().toString()));

		try {
			retorno = sendRequestPost(URL_API_MARCAS, urlParameters, getHeader());
			JsonObject obj = (JsonObject) retorno.getRight();
			if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
				erros.add(marca.getDescricao().concat(": ").concat(obj.get("message") == null ? (obj.get("errors").isJsonArray() ? obj.getAsJsonArray("errors").get(0).getAsString() : obj.get("errors").getAsString()) : obj.get("message").getAsString()));
				return Status.CANCEL_STATUS;
			}

			marca.setIntegracaoProVendas(obj);
		} catch (IOException e) {
			erros.add("Ocorreu um erro ao tentar registrar marca.".concat(e.getMessage()));
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	/**
	 * Payment-method batch over enum constants, with the same single limparErros call and ignored
	 * item statuses.
	 */
	public IStatus sendAllFormasPagamento(List<FormaPagamentoEnum> formas) {
		limparErros();

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}
		for (FormaPagamentoEnum forma : formas) {
			sendFormaPagamento(forma);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Posts a payment method with its description, two flags, and its codigo as referencia.
	 */
	public IStatus sendFormaPagamento(FormaPagamentoEnum forma) {

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}

		Pair<Integer, JsonElement> retorno = null;

		List<NameValuePair> urlParameters = Lists.newArrayList();
		urlParameters.add(new BasicNameValuePair("descricao", FormatterHelper.normalizarString(forma.getDescricaoForma())));
		// The avista and cartao values are converted with toString, so they travel as the text
		// "true" or "false".
		urlParameters.add(new BasicNameValuePair("avista", forma.isAvistaProVendas().toString()));
		urlParameters.add(new BasicNameValuePair("cartao", forma.isCartaoProVendas().toString()));
		urlParameters.add(new BasicNameValuePair("referencia", forma.getCodigo().toString()));

		try {
			retorno = sendRequestPost(URL_API_FORMA_PAGAMENTO, urlParameters, getHeader());

			JsonObject obj = (JsonObject) retorno.getRight();
			if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
				erros.add(forma.getDescricaoForma().concat(": ").concat(obj.get("message") == null ? (obj.get("errors").isJsonArray() ? obj.getAsJsonArray("errors").get(0).getAsString() : obj.get("errors").getAsString()) : obj.get("message").getAsString()));
				return Status.CANCEL_STATUS;
			}

			forma.setIntegracaoProVendas(obj);
		} catch (IOException e) {
			erros.add("Ocorreu um erro ao tentar registrar formas de pagamento.".concat(e.getMessage()));
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	/**
	 * Unit batch: one limparErros call, then sendUnidadeMedida for each item, returning OK_STATUS
	 * after the loop.
	 */
	public IStatus sendAllUnidadesMedida(List<UnidadeMedida> unidades) {
		limparErros();

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}
		for (UnidadeMedida unidade : unidades) {
			sendUnidadeMedida(unidade);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Posts a unit of measure using its sigla both as sigla and as referencia, so the remote link
	 * key is the sigla rather than a numeric code. For a unit with sigla "KG", both fields carry
	 * KG, and sendProduto and sendServico refer to units the same way.
	 */
	public IStatus sendUnidadeMedida(UnidadeMedida unidade) {

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}

		Pair<Integer, JsonElement> retorno = null;

		List<NameValuePair> urlParameters = Lists.newArrayList();
		urlParameters.add(new BasicNameValuePair("descricao", FormatterHelper.normalizarString(unidade.getDescricao())));
		urlParameters.add(new BasicNameValuePair("sigla", unidade.getSigla().toString()));
		urlParameters.add(new BasicNameValuePair("referencia", unidade.getSigla().toString()));

		try {
			retorno = sendRequestPost(URL_API_UNIDADES_MEDIDA, urlParameters, getHeader());

			JsonObject obj = (JsonObject) retorno.getRight();
			if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
				erros.add(unidade.getDescricao().concat(": ").concat(obj.get("message") == null ? (obj.get("errors").isJsonArray() ? obj.getAsJsonArray("errors").get(0).getAsString() : obj.get("errors").getAsString()) : obj.get("message").getAsString()));
				return Status.CANCEL_STATUS;
			}
			unidade.setIntegracaoProVendas(obj);

		} catch (IOException e) {
			erros.add("Ocorreu um erro ao tentar registrar unidade de medida.".concat(e.getMessage()));
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	/**
	 * Service batch: one limparErros call, then sendServico for each item, with item statuses
	 * ignored.
	 */
	public IStatus sendAllServicos(List<Servico> servicos) {
		limparErros();

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}
		for (Servico servico : servicos) {
			sendServico(servico);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Posts a service to the same endpoint as products, told apart by servico "true", with
	 * codigoServico as referencia and a fixed unit reference.
	 */
	public IStatus sendServico(Servico servico) {

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}

		Pair<Integer, JsonElement> retorno = null;

		List<NameValuePair> urlParameters = Lists.newArrayList();
		urlParameters.add(new BasicNameValuePair("descricao", FormatterHelper.normalizarString(servico.getDescricao())));
		urlParameters.add(new BasicNameValuePair("referencia", FormatterHelper.normalizarString(servico.getCodigoServico().toString())));
		urlParameters.add(new BasicNameValuePair("servico", "true"));
		urlParameters.add(new BasicNameValuePair("tipo", "U"));
		urlParameters.add(new BasicNameValuePair("valor", servico.getValor().toString()));
		// Every service points at the unit whose referencia is "UN", which is the sigla form that
		// sendUnidadeMedida posts.
		urlParameters.add(new BasicNameValuePair("unidade_medida_referencia", "UN"));

		try {
			retorno = sendRequestPost(URL_API_PRODUTOS_SERVICOS, urlParameters, getHeader());

			JsonObject obj = (JsonObject) retorno.getRight();
			if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
				erros.add(servico.getDescricao().concat(": ").concat(obj.get("message") == null ? (obj.get("errors").isJsonArray() ? obj.getAsJsonArray("errors").get(0).getAsString() : obj.get("errors").getAsString()) : obj.get("message").getAsString()));
				return Status.CANCEL_STATUS;
			}

			servico.setIntegracaoProVendas(obj);

		} catch (IOException e) {
			erros.add("Ocorreu um erro ao tentar registrar serviço.".concat(e.getMessage()));
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	/**
	 * Sends a whole order as a single form field, pedido, holding the Gson JSON of the object.
	 * Unlike the other single-entity sends, it calls limparErros itself. On success nothing is
	 * stored on the order; only the status is checked.
	 */
	public IStatus sendPedido(PedidoProVendas pedido) {
		limparErros();

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}

		Pair<Integer, JsonElement> retorno = null;

		List<NameValuePair> urlParameters = Lists.newArrayList();
		// Uses the shared gson field, so its year-month-day pattern applies to every Date anywhere
		// inside the order.
		String json = gson.toJson(pedido);

		urlParameters.add(new BasicNameValuePair("pedido", json));
		System.out.println(json);

		try {
			retorno = sendRequestPost(URL_API_PEDIDOS, urlParameters, getHeader());

			JsonObject obj = (JsonObject) retorno.getRight();
			if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
				// The method calls bind before the +, so the right side becomes "42: detail" first
				// and the stored text reads "Pedido 42: detail" for order number 42.
				erros.add("Pedido " + pedido.getNumero().toString().concat(": ").concat(obj.get("message") == null ? (obj.get("errors").isJsonArray() ? obj.getAsJsonArray("errors").get(0).getAsString() : obj.get("errors").getAsString()) : obj.get("message").getAsString()));
				return Status.CANCEL_STATUS;
			}
		} catch (IOException e) {
			erros.add("Ocorreu um erro ao tentar registrar pedido.".concat(e.getMessage()));
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;

	}

	/**
	 * Changes only the referencia of an existing remote department, addressed by the "codigo"
	 * member of departamentoProVendas. With remover false it sends the local codigo and stores the
	 * response on the department. With remover true it sends an empty referencia and clears the
	 * local link by passing null.
	 */
	public IStatus alterarReferenciaDepartamento(Departamento departamento, JsonObject departamentoProVendas, boolean remover) {
		limparErros();

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}

		Pair<Integer, JsonElement> retorno = null;

		List<NameValuePair> urlParameters = Lists.newArrayList();
		// Example: local codigo 12, remote codigo "5", remover false gives a PUT to the
		// departments endpoint plus 5 with referencia=12. With remover true, the same PUT carries
		// an empty referencia.
		urlParameters.add(new BasicNameValuePair("referencia", remover ? "" : FormatterHelper.normalizarString(departamento.getCodigo().toString())));

		try {
			// departamentoProVendas must contain a "codigo" member. If it is absent, get returns
			// null and the call throws a NullPointerException, which the IOException catch does
			// not handle.
			retorno = sendRequestPut(URL_API_DEPARTAMENTOS.concat(departamentoProVendas.get("codigo").getAsString()), urlParameters, getHeader());

			JsonObject obj = (JsonObject) retorno.getRight();
			if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
				erros.add(departamento.getDescricao().concat(": ").concat(obj.get("message") == null ? (obj.get("errors").isJsonArray() ? obj.getAsJsonArray("errors").get(0).getAsString() : obj.get("errors").getAsString()) : obj.get("message").getAsString()));
				return Status.CANCEL_STATUS;
			}

			// The local link changes only after a 200 or 201, so a failed unlink leaves the
			// previous link in place.
			departamento.setIntegracaoProVendas(remover ? null : obj);

		} catch (IOException e) {
			erros.add("Erro ao vincular departamento. ".concat(e.getMessage()));
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	/**
	 * Card-brand counterpart of alterarReferenciaDepartamento, except that the remote code arrives
	 * as a ready string instead of a JSON object. The referencia sent is the brand's codigo,
	 * matching sendBandeira.
	 */
	public IStatus alterarReferenciaBandeira(BandeiraCartaoEnum bandeira, String codigo, boolean remover) {
		limparErros();

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}

		Pair<Integer, JsonElement> retorno = null;

		List<NameValuePair> urlParameters = Lists.newArrayList();
		urlParameters.add(new BasicNameValuePair("referencia", remover ? "" : FormatterHelper.normalizarString(bandeira.getCodigo().toString())));
		try {
			retorno = sendRequestPut(URL_API_BANDEIRAS.concat(codigo), urlParameters, getHeader());

			JsonObject obj = (JsonObject) retorno.getRight();
			if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
				erros.add(bandeira.getDescricaoForma().concat(": ").concat(obj.get("message") == null ? (obj.get("errors").isJsonArray() ? obj.getAsJsonArray("errors").get(0).getAsString() : obj.get("errors").getAsString()) : obj.get("message").getAsString()));
				return Status.CANCEL_STATUS;
			}

			bandeira.setIntegracaoProVendas(remover ? null : obj);

		} catch (IOException e) {
			erros.add("Erro ao vincular bandeira. ".concat(e.getMessage()));
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	/**
	 * Machine counterpart: a PUT to the machines endpoint plus codigo, with the machine id as
	 * referencia, or an empty value when removing.
	 */
	public IStatus alterarReferenciaMaquinaCartao(MaquinaCartao maquina, String codigo, boolean remover) {
		limparErros();

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}

		Pair<Integer, JsonElement> retorno = null;

		List<NameValuePair> urlParameters = Lists.newArrayList();
		urlParameters.add(new BasicNameValuePair("referencia", remover ? "" : FormatterHelper.normalizarString(maquina.getId().toString())));
		try {
			retorno = sendRequestPut(URL_API_MAQUINAS_CARTAO.concat(codigo), urlParameters, getHeader());

			JsonObject obj = (JsonObject) retorno.getRight();
			if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
				erros.add(maquina.getDescricao().concat(": ").concat(obj.get("message") == null ? (obj.get("errors").isJsonArray() ? obj.getAsJsonArray("errors").get(0).getAsString() : obj.get("errors").getAsString()) : obj.get("message").getAsString()));
				return Status.CANCEL_STATUS;
			}

			maquina.setIntegracaoProVendas(remover ? null : obj);

		} catch (IOException e) {
			erros.add("Erro ao vincular máquina. ".concat(e.getMessage()));
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	/**
	 * Subdepartment counterpart: the remote code is read from the "codigo" member of
	 * subdepartamentoProVendas, and the local codigo is sent as referencia.
	 */
	public IStatus alterarReferenciaSubdepartamento(Subdepartamento subdepartamento, JsonObject subdepartamentoProVendas, boolean remover) {
		limparErros();

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}
		Pair<Integer, JsonElement> retorno = null;

		List<NameValuePair> urlParameters = Lists.newArrayList();
		urlParameters.add(new BasicNameValuePair("referencia", remover ? "" : FormatterHelper.normalizarString(subdepartamento.getCodigo().toString())));
		try {
			retorno = sendRequestPut(URL_API_SUBDEPARTAMENTOS.concat(subdepartamentoProVendas.get("codigo").getAsString()), urlParameters, getHeader());

			JsonObject obj = (JsonObject) retorno.getRight();
			if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
				erros.add(subdepartamento.getDescricao().concat(": ").concat(obj.get("message") == null ? (obj.get("errors").isJsonArray() ? obj.getAsJsonArray("errors").get(0).getAsString() : obj.get("errors").getAsString()) : obj.get("message").getAsString()));
				return Status.CANCEL_STATUS;
			}

			subdepartamento.setIntegracaoProVendas(remover ? null : obj);

		} catch (IOException e) {
			erros.add("Erro ao vincular subdepartamento. ".concat(e.getMessage()));
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	/**
	 * Brand counterpart: the remote code comes from the "codigo" member of marcaProvendas, and the
	 * local codigo is sent as referencia.
	 */
	public IStatus alterarReferenciaMarca(Marca marca, JsonObject marcaProvendas, boolean remover) {
		limparErros();

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}
		Pair<Integer, JsonElement> retorno = null;

		List<NameValuePair> urlParameters = Lists.newArrayList();
		urlParameters.add(new BasicNameValuePair("referencia", remover ? "" : FormatterHelper.normalizarString(marca.getCodigo().toString())));

		try {
			retorno = sendRequestPut(URL_API_MARCAS.concat(marcaProvendas.get("codigo").getAsString()), urlParameters, getHeader());

			JsonObject obj = (JsonObject) retorno.getRight();
			if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
				erros.add(marca.getDescricao().concat(": ").concat(obj.get("message") == null ? (obj.get("errors").isJsonArray() ? obj.getAsJsonArray("errors").get(0).getAsString() : obj.get("errors").getAsString()) : obj.get("message").getAsString()));
				return Status.CANCEL_STATUS;
			}

			marca.setIntegracaoProVendas(remover ? null : obj);

		} catch (IOException e) {
			erros.add("Erro ao vincular marca. ".concat(e.getMessage()));
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	/**
	 * Unit counterpart: the referencia is the sigla, consistent with sendUnidadeMedida, so
	 * relinking a unit whose sigla is "UN" sends referencia=UN.
	 */
	public IStatus alterarReferenciaUnidadeMedida(UnidadeMedida unidadeMedida, JsonObject unidadeMedidaProvendas, boolean remover) {
		limparErros();

		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}
		Pair<Integer, JsonElement> retorno = null;

		List<NameValuePair> urlParameters = Lists.newArrayList();
		urlParameters.add(new BasicNameValuePair("referencia", remover ? "" : FormatterHelper.normalizarString(unidadeMedida.getSigla().toString())));
		try {
			retorno = sendRequestPut(URL_API_UNIDADES_MEDIDA.concat(unidadeMedidaProvendas.get("codigo").getAsString()), urlParameters, getHeader());

			JsonObject obj = (JsonObject) retorno.getRight();
			if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
				erros.add(unidadeMedida.getDescricao().concat(": ").concat(obj.get("message") == null ? (obj.get("errors").isJsonArray() ? obj.getAsJsonArray("errors").get(0).getAsString() : obj.get("errors").getAsString()) : obj.get("message").getAsString()));
				return Status.CANCEL_STATUS;
			}

			unidadeMedida.setIntegracaoProVendas(remover ? null : obj);

		} catch (IOException e) {
			erros.add("Erro ao vincular unidade de medida. ".concat(e.getMessage()));
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	/**
	 * Payment-method counterpart: the remote code is passed as a string and the enum's codigo is
	 * sent as referencia.
	 */
	public IStatus alterarReferenciaFormaPagamento(FormaPagamentoEnum forma, String codigo, boolean remover) {
		limparErros();
		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}
		Pair<Integer, JsonElement> retorno = null;

		List<NameValuePair> urlParameters = Lists.newArrayList();
		urlParameters.add(new BasicNameValuePair("referencia", remover ? "" : FormatterHelper.normalizarString(forma.getCodigo().toString())));
		try {
			retorno = sendRequestPut(URL_API_FORMA_PAGAMENTO.concat(codigo), urlParameters, getHeader());

			JsonObject obj = (JsonObject) retorno.getRight();
			if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
				erros.add(forma.getDescricaoForma().concat(": ").concat(obj.get("message") == null ? (obj.get("errors").isJsonArray() ? obj.getAsJsonArray("errors").get(0).getAsString() : obj.get("errors").getAsString()) : obj.get("message").getAsString()));
				return Status.CANCEL_STATUS;
			}

			forma.setIntegracaoProVendas(remover ? null : obj);

		} catch (IOException e) {
			erros.add("Erro ao vincular forma de pagamento. ".concat(e.getMessage()));
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	/**
	 * Client counterpart: the referencia is the local client id, the same value sendCliente posts,
	 * and errors are labelled with getNome.
	 */
	public IStatus alterarReferenciaCliente(ClienteFornecedor cliente, String codigo, boolean remover) {
		limparErros();
		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}
		Pair<Integer, JsonElement> retorno = null;

		List<NameValuePair> urlParameters = Lists.newArrayList();
		urlParameters.add(new BasicNameValuePair("referencia", remover ? "" : FormatterHelper.normalizarString(cliente.getId().toString())));
		try {
			retorno = sendRequestPut(URL_API_CLIENTES.concat(codigo), urlParameters, getHeader());

			JsonObject obj = (JsonObject) retorno.getRight();
			if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
				erros.add(cliente.getNome().concat(": ").concat(obj.get("message") == null ? (obj.get("errors").isJsonArray() ? obj.getAsJsonArray("errors").get(0).getAsString() : obj.get("errors").getAsString()) : obj.get("message").getAsString()));
				return Status.CANCEL_STATUS;
			}

			cliente.setIntegracaoProVendas(remover ? null : obj);

		} catch (IOException e) {
			erros.add("Erro ao vincular cliente. ".concat(e.getMessage()));
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	/**
	 * Product counterpart: the referencia is the codigo interno, as in sendProduto, at the
	 * endpoint shared with services.
	 */
	public IStatus alterarReferenciaProduto(Produto produto, String codigo, boolean remover) {
		limparErros();
		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}
		Pair<Integer, JsonElement> retorno = null;

		List<NameValuePair> urlParameters = Lists.newArrayList();
		urlParameters.add(new BasicNameValuePair("referencia", remover ? "" : FormatterHelper.normalizarString(produto.getCodigoInterno())));
		try {
			retorno = sendRequestPut(URL_API_PRODUTOS_SERVICOS.concat(codigo), urlParameters, getHeader());

			JsonObject obj = (JsonObject) retorno.getRight();
			if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
				erros.add(produto.getDescricao().concat(": ").concat(obj.get("message") == null ? (obj.get("errors").isJsonArray() ? obj.getAsJsonArray("errors").get(0).getAsString() : obj.get("errors").getAsString()) : obj.get("message").getAsString()));
				return Status.CANCEL_STATUS;
			}

			produto.setIntegracaoProVendas(remover ? null : obj);

		} catch (IOException e) {
			erros.add("Erro ao vincular produto. ".concat(e.getMessage()));
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	/**
	 * Service counterpart: the remote code comes from the "codigo" member of servicoProVendas, and
	 * the referencia from codigoServico, at the shared products endpoint.
	 */
	public IStatus alterarReferenciaServico(Servico servico, JsonObject servicoProVendas, boolean remover) {
		limparErros();
		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}
		Pair<Integer, JsonElement> retorno = null;

		List<NameValuePair> urlParameters = Lists.newArrayList();
		urlParameters.add(new BasicNameValuePair("referencia", remover ? "" : FormatterHelper.normalizarString(servico.getCodigoServico().toString())));
		try {
			retorno = sendRequestPut(URL_API_PRODUTOS_SERVICOS.concat(servicoProVendas.get("codigo").getAsString()), urlParameters, getHeader());

			JsonObject obj = (JsonObject) retorno.getRight();
			if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
				erros.add(servico.getDescricao().concat(": ").concat(obj.get("message") == null ? (obj.get("errors").isJsonArray() ? obj.getAsJsonArray("errors").get(0).getAsString() : obj.get("errors").getAsString()) : obj.get("message").getAsString()));
				return Status.CANCEL_STATUS;
			}

			servico.setIntegracaoProVendas(remover ? null : obj);

		} catch (IOException e) {
			erros.add("Erro ao vincular serviço. ".concat(e.getMessage()));
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	/**
	 * Links a local employee to an existing remote user record at the users endpoint, sending the
	 * employee id as referencia. The response is stored on the employee, or null is stored when
	 * removing.
	 */
	public IStatus alterarReferenciaVendedor(Funcionario funcionario, String codigo, boolean remover) {
		limparErros();
		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}
		Pair<Integer, JsonElement> retorno = null;

		List<NameValuePair> urlParameters = Lists.newArrayList();
		urlParameters.add(new BasicNameValuePair("referencia", remover ? "" : FormatterHelper.normalizarString(funcionario.getId().toString())));
		try {
			retorno = sendRequestPut(URL_API_VENDEDORES.concat(codigo), urlParameters, getHeader());

			JsonObject obj = (JsonObject) retorno.getRight();
			if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
				erros.add(funcionario.getNome().concat(": ").concat(obj.get("message") == null ? (obj.get("errors").isJsonArray() ? obj.getAsJsonArray("errors").get(0).getAsString() : obj.get("errors").getAsString()) : obj.get("message").getAsString()));
				return Status.CANCEL_STATUS;
			}

			funcionario.setIntegracaoProVendas(remover ? null : obj);

		} catch (IOException e) {
			erros.add("Erro ao vincular vendedor. ".concat(e.getMessage()));
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	/**
	 * Order counterpart: sends the local numeroPedido as referencia, or an empty value. Unlike the
	 * other alterarReferencia methods, it stores nothing on the order afterwards, so remover only
	 * changes what the remote side holds.
	 */
	public IStatus alterarReferenciaPedido(Pedido pedido, String codigo, boolean remover) {
		limparErros();
		if (!validarTokenEmpresa().isOK()) {
			return Status.CANCEL_STATUS;
		}
		Pair<Integer, JsonElement> retorno = null;

		List<NameValuePair> urlParameters = Lists.newArrayList();
		urlParameters.add(new BasicNameValuePair("referencia", remover ? "" : FormatterHelper.normalizarString(pedido.getNumeroPedido().toString())));
		try {
			retorno = sendRequestPut(URL_API_PEDIDOS.concat(codigo), urlParameters, getHeader());

			JsonObject obj = (JsonObject) retorno.getRight();
			if (retorno.getLeft() != 200 && retorno.getLeft() != 201) {
				// The error label is "Pedido número " plus the order number, for example "Pedido
				// número 42: detail".
				erros.add("Pedido número ".concat(pedido.getNumeroPedido().toString()).concat(": ").concat(obj.get("message") == null ? (obj.get("errors").isJsonArray() ? obj.getAsJsonArray("errors").get(0).getAsString() : obj.get("errors").getAsString()) : obj.get("message").getAsString()));
				return Status.CANCEL_STATUS;
			}

		} catch (IOException e) {
			erros.add("Erro ao vincular pedido. ".concat(e.getMessage()));
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	/**
	 * Builds the two authentication headers fresh on every call, so a token or company swapped in
	 * through setToken or setEmpresa applies to the next request. Callers run validarTokenEmpresa
	 * first, because both fields are dereferenced here.
	 */
	private Map<String, String> getHeader() {
		Map<String, String> header = Maps.newHashMap();
		header.put("token", token.getToken());
		header.put("cnpj", empresa.getCnpj());
		return header;
	}

	/**
	 * Performs a GET with a new client for this call only, sends every header entry, and returns
	 * the status paired with the body parsed as a JSON object. A 401 is turned into an
	 * AuthenticationException instead of a parsed result.
	 */
	private Pair<Integer, JsonElement> sendRequestGet(String url, Map<String, String> headers) throws IOException, AuthenticationException {
		// Because a new client is built per request and closed in finally, no connection is reused
		// between calls.
		CloseableHttpClient client = HttpClientBuilder.create().build();
		HttpGet request = new HttpGet(url);
		request.setConfig(getRequestConfig());

		// setHeader replaces any earlier value with the same name; the map from getHeader has two
		// distinct keys.
		if (headers != null && !headers.isEmpty()) {
			for (Map.Entry<String, String> entrada : headers.entrySet()) {
				request.setHeader(entrada.getKey(), entrada.getValue());
			}
		}

		try {
			// The log lines run after execute, so they are written only once a response has
			// arrived.
			HttpResponse response = client.execute(request);

			log.info("Sending 'GET' request to URL : " + url);
			log.info(msgResponse + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 401) {
				throw new AuthenticationException("Token de integração é inválido. Verifique");
			}
			// The return expression reads the whole body before the finally block closes the
			// client, and that order is what lets the content still be read.
			return validateRetornoObject(response.getEntity().getContent(), response.getStatusLine().getStatusCode());
		} finally {
			client.close();
		}

	}

	/**
	 * List variant of sendRequestGet, with the same headers and 401 handling. The client lives in
	 * try-with-resources, and the body goes to validateRetornoList, which may return an object for
	 * error bodies.
	 */
	private Pair<Integer, JsonElement> sendRequestGetList(String url, Map<String, String> headers) throws IOException, AuthenticationException {
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpGet request = new HttpGet(url);
		request.setConfig(getRequestConfig());

		if (headers != null && !headers.isEmpty()) {
			for (Map.Entry<String, String> entrada : headers.entrySet()) {
				request.setHeader(entrada.getKey(), entrada.getValue());
			}
		}

		HttpResponse response = client.execute(request);

		log.info("Sending 'GET' request to URL : " + url);
		log.info(msgResponse + response.getStatusLine().getStatusCode());
		if (response.getStatusLine().getStatusCode() == 401) {
			throw new AuthenticationException("Token de integração é inválido. Verifique");
		}

		// The status and raw stream travel together in a Pair so validateRetornoList can copy the
		// status into its result. The stream is consumed before try-with-resources closes the
		// client.
		return validateRetornoList(new Pair<>(response.getStatusLine().getStatusCode(), response.getEntity().getContent()));

		}
	}

	/**
	 * POST with form-encoded parameters. Unlike the GET helpers it has no 401 branch, so callers
	 * see that status in the Pair like any other failure.
	 */
	private Pair<Integer, JsonElement> sendRequestPost(String url, List<NameValuePair> parameters, Map<String, String> headers) throws IOException {
		CloseableHttpClient client = HttpClientBuilder.create().build();
		HttpPost post = new HttpPost(url);
		post.setConfig(getRequestConfig());

		// add header
		if (headers != null && !headers.isEmpty()) {
			for (Map.Entry<String, String> entrada : headers.entrySet()) {
				post.setHeader(entrada.getKey(), entrada.getValue());
			}
		}

		// A null or empty parameter list sends the request with no body. UrlEncodedFormEntity
		// built without a charset encodes the values as ISO-8859-1.
		if (parameters != null && !parameters.isEmpty()) {
			post.setEntity(new UrlEncodedFormEntity(parameters));
		}

		try {
			// A connection failure makes execute throw IOException; the finally block still closes
			// the client, and the exception reaches the public method's catch.
			HttpResponse response = client.execute(post);
			log.info("Sending 'POST' request to URL : " + url);
			log.info("Post parameters : " + post.getEntity());
			log.info(msgResponse + response.getStatusLine().getStatusCode());

			return validateRetornoObject(response.getEntity().getContent(), response.getStatusLine().getStatusCode());
		} finally {
			client.close();
		}

	}

	/**
	 * PUT counterpart of sendRequestPost, used by every alterarReferencia method, with the same
	 * header, body and close handling and likewise no 401 branch.
	 */
	private Pair<Integer, JsonElement> sendRequestPut(String url, List<NameValuePair> parameters, Map<String, String> headers) throws IOException {
		CloseableHttpClient client = HttpClientBuilder.create().build();
		HttpPut request = new HttpPut(url);
		request.setConfig(getRequestConfig());

		if (headers != null && !headers.isEmpty()) {
			for (Map.Entry<String, String> entrada : headers.entrySet()) {
				request.setHeader(entrada.getKey(), entrada.getValue());
			}
		}

		if (parameters != null && !parameters.isEmpty()) {
			request.setEntity(new UrlEncodedFormEntity(parameters));
		}

		try {
			HttpResponse response = client.execute(request);

			log.info("Sending 'PUT' request to URL : " + url);
			log.info(msgResponse + response.getStatusLine().getStatusCode());

			return validateRetornoObject(response.getEntity().getContent(), response.getStatusLine().getStatusCode());
		} finally {
			client.close();
		}
	}

	/**
	 * Reads the whole body as UTF-8, joining the lines without separators, then pairs statusCode
	 * with the body parsed as a JSON object. A body split over the lines {"codigo": and 5} is
	 * parsed as {"codigo":5}.
	 */
	private Pair<Integer, JsonElement> validateRetornoObject(InputStream content, int statusCode) throws IOException {
		StringBuilder result = new StringBuilder();

		// A null stream leaves the text empty, and the parse then runs on an empty string.
		if (content != null) {
			// try-with-resources closes the reader, and with it the response stream, before any
			// parsing starts.
			try (BufferedReader rd = new BufferedReader(new InputStreamReader(content, StandardCharsets.UTF_8))) {
				String line = "";
				while ((line = rd.readLine()) != null) {
					result.append(line);
				}
			}
		}

		// The full raw body is logged at info level before parsing, so a body that then fails to
		// parse is still visible in the log.
		log.info("Retorno da API [processando]: ".concat(result.toString()));

		// The left side holds the raw status, which the public methods compare with 200 and 201;
		// the right side holds the parsed body.
		Pair<Integer, JsonElement> retorno = new Pair<Integer, JsonElement>();
		retorno.setLeft(statusCode);
		retorno.setRight(getResultJsonObject(result.toString()));

		return retorno;
	}

	/**
	 * List-endpoint counterpart of validateRetornoObject: reads the body as UTF-8, copies the
	 * status from the input pair, and lets the text decide whether it is parsed as an object or an
	 * array.
	 */
	private Pair<Integer, JsonElement> validateRetornoList(Pair<Integer, InputStream> content) throws IOException {
		try (BufferedReader rd = new BufferedReader(new InputStreamReader(content.getRight(), StandardCharsets.UTF_8));) {
			StringBuilder result = new StringBuilder();
			String line = "";
			while ((line = rd.readLine()) != null) {
				result.append(line);
			}

			Pair<Integer, JsonElement> retorno = new Pair<Integer, JsonElement>();
			retorno.setLeft(content.getLeft());

			// Respostas de erro vêm como objeto, não como lista
			if (result.toString().contains("\"errors\":")) {
				retorno.setRight(getResultJsonObject(result.toString()));
			} else {
				retorno.setRight(getResultJsonArray(result.toString()));
			}
			return retorno;
		} catch (IOException e) {
			log.debug("Ocorreu um erro ao processar a lista de retorno", e);
			throw e;
		}

	}

	/**
	 * Parses the text with a new JsonParser and casts the root to JsonArray. A root of another
	 * kind, or invalid JSON, is logged at debug and the exception is rethrown unchanged.
	 */
	private JsonArray getResultJsonArray(String json) {
		try {
			JsonParser jsonParser = new JsonParser();
			return (JsonArray) jsonParser.parse(json);
		} catch (Exception e) {
			log.debug("Ocorreu um erro ao processar a lista de retorno", e);
			throw e;
		}
	}

	/**
	 * Object counterpart of getResultJsonArray, used by every write path. A non-object body, such
	 * as a bare array, raises a ClassCastException that the IOException handlers in the public
	 * methods do not catch.
	 */
	private JsonObject getResultJsonObject(String json) {
		try {
			JsonParser jsonParser = new JsonParser();
			return (JsonObject) jsonParser.parse(json);
		} catch (Exception e) {
			log.debug("Ocorreu um erro ao processar a lista de retorno", e);
			throw e;
		}
	}

	/**
	 * Replacing the company changes the cnpj header from the next request on, and a null value
	 * makes every later call cancel.
	 */
	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	/**
	 * Gate run by every public request method: it cancels when the token is null, when its text is
	 * null, empty or whitespace, or when the company is null. The company's CNPJ value itself is
	 * not checked here.
	 */
	private IStatus validarTokenEmpresa() {
		if (token == null || StringUtils.isBlank(token.getToken()) || empresa == null) {
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	public TokenIntegracao getToken() {
		return token;
	}

	/**
	 * A new token takes effect on the next request, through getHeader and validarTokenEmpresa.
	 */
	public void setToken(TokenIntegracao token) {
		this.token = token;
	}
}
