/*
 * Fetches records from the ProVendas API, matches them to the local ECF records, pushes local
 * records back to it, and imports remote orders as local orders. Each buscar method stores a JSON
 * array in the shared field retorno, loads the local records through a service and runs its
 * verificar pass, which links every local record to the remote object with the same key. That pass
 * also gathers the remote objects into retornoList. The no-argument sincronizar methods send
 * whichever list the last matching buscar call loaded, so buscar should run first. buscarPedidos
 * sends each remote order through processarPedido, then parks it in pedidos or turns it into a
 * saved local order through converterPedido.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.api.IntegradorProVendasApi;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.DepartamentoService;
import br.com.velvonor.ecf.aplicacao.services.FuncionarioService;
import br.com.velvonor.ecf.aplicacao.services.MaquinaCartaoService;
import br.com.velvonor.ecf.aplicacao.services.MarcaService;
import br.com.velvonor.ecf.aplicacao.services.MunicipioService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ServicoService;
import br.com.velvonor.ecf.aplicacao.services.SituacaoService;
import br.com.velvonor.ecf.aplicacao.services.SubdepartamentoService;
import br.com.velvonor.ecf.aplicacao.services.TokenIntegracaoService;
import br.com.velvonor.ecf.aplicacao.services.UnidadeMedidaService;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.meiopagamento.BandeiraCartaoEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.TipoPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pedido.FormaPagamentoPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.ParcelaPagamentoPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.proVendas.cliente.ClienteProVendas;
import br.com.velvonor.ecf.dominio.modelo.proVendas.pedido.ParcelaPagamentoProVendas;
import br.com.velvonor.ecf.dominio.modelo.proVendas.pedido.PedidoItemProVendas;
import br.com.velvonor.ecf.dominio.modelo.proVendas.pedido.PedidoPagamentoProVendas;
import br.com.velvonor.ecf.dominio.modelo.proVendas.pedido.PedidoProVendas;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.dominio.modelo.situacao.TipoArquivoEnum;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.dominio.modelo.tokensIntegracao.TokenIntegracao;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;

/**
 * An instance keeps the last fetched array and every loaded list between calls, so the getters
 * return whatever the most recent buscar call stored.
 */
public class IntegracaoProVendasHelper {
	
	private static Logger log = Logger.getLogger(IntegracaoProVendasHelper.class);
	
	/**
	 * Built once in the constructor; every remote read, write and reference change goes through
	 * it, along with the company and token it holds.
	 */
	private IntegradorProVendasApi integradorAPI; 
	
	/**
	 * Dates in order JSON read by convertObject are parsed with this day-only pattern.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
	/**
	 * Overwritten by every buscar call, including buscarPedidos. When a fetch returns null the
	 * buscar method stops there, and the list loaded by an earlier call stays in place.
	 */
	private JsonArray retorno;
	
	/**
	 * Replaced on each verificar pass. It is filled only inside the loop over local records, so
	 * with no local records it stays empty even when the remote array has entries.
	 */
	private List<JsonObject> retornoList = Lists.newArrayList();
	private List<Departamento> departamentos = Lists.newArrayList();
	private List<Subdepartamento> subdepartamentos = Lists.newArrayList();
	private List<Marca> marcas = Lists.newArrayList();
	private List<UnidadeMedida> unidadesMedida = Lists.newArrayList();
	private List<ClienteFornecedor> fornecedores = Lists.newArrayList();
	private List<ClienteFornecedor> clientes = Lists.newArrayList();
	private List<Produto> produtos = Lists.newArrayList();
	private List<Servico> servicos = Lists.newArrayList();
	private List<FormaPagamentoEnum> formas = Lists.newArrayList();
	private List<Funcionario> vendedores = Lists.newArrayList();
	private List<PedidoProVendas> pedidos = Lists.newArrayList();
	private List<Pedido> pedidosImportados = Lists.newArrayList();
	private List<BandeiraCartaoEnum> bandeiras = Lists.newArrayList();
	private List<MaquinaCartao> maquinas = Lists.newArrayList();
	/**
	 * Salesperson chosen locally for a remote order, keyed by the remote order number.
	 * processarPedido reads it and converterPedido removes it once that order is imported.
	 */
	HashMap<Long, Funcionario> vendedorInformado = new HashMap<>();
    
	/**
	 * The services are created per helper instance and used for every local lookup and save below.
	 */
	private DepartamentoService serviceDepartamento = new DepartamentoService();
	private SubdepartamentoService serviceSubdepartamento = new SubdepartamentoService();
	private MarcaService marcaService = new MarcaService();
	private UnidadeMedidaService unidadeMedidaService = new UnidadeMedidaService();
	private ClienteFornecedorService clienteFornecedorService = new ClienteFornecedorService();
	private ProdutoService produtoService = new ProdutoService();
	private ServicoService servicoService = new ServicoService();
	private FuncionarioService funcionarioService = new FuncionarioService();
	private MaquinaCartaoService cartaoService = new MaquinaCartaoService();
	
	/**
	 * The token stored under the key "PROVENDAS" and the given company configure the API client;
	 * isTokenCadastrado later reports whether that client ended up holding a token.
	 */
	public IntegracaoProVendasHelper(Empresa empresa) {
		TokenIntegracao token = new TokenIntegracaoService().findByChave("PROVENDAS");
		integradorAPI = new IntegradorProVendasApi(token, empresa);
	}
	
	/**
	 * The query asks only for entries flagged as services; buscarProdutos uses the same endpoint
	 * with the flag false. Local services are loaded only after the fetch returns data.
	 */
	public void buscarServicos () {
		retorno = integradorAPI.getJsonArray(IntegradorProVendasApi.URL_API_PRODUTOS_SERVICOS.concat("?q[servico_eq]=true"));
		if (retorno == null) return;
		servicos = servicoService.findAll();
		verificarIntegracaoServicos();
	}
	
	/**
	 * Pattern shared by every verificar method: each local record's link is first cleared, then
	 * the whole remote array is scanned. If several remote objects match, the last one wins. With
	 * 3 services and 5 remote objects that is 15 comparisons, and retornoList ends with at most 5
	 * entries, all added during the first service's pass.
	 */
	private void verificarIntegracaoServicos() {
		retornoList = Lists.newArrayList();
		for (Servico servico: servicos) {
			servico.setIntegracaoProVendas(null);
			for (int i=0; i<retorno.size(); i++) {
				JsonObject obj = (JsonObject) retorno.get(i);
				// The comparison is on exact text, so service code 12 matches a referencia of "12"
				// but not "012". A JSON null referencia never matches.
				if (!obj.get("referencia").isJsonNull() && obj.get("referencia").getAsString().equals(servico.getCodigoServico().toString())) {
					servico.setIntegracaoProVendas(obj);					
				}
				// JsonObject compares by content, so remote entries with identical fields are kept
				// only once.
				if (!retornoList.contains(obj)) {
					retornoList.add(obj);
				}
			}
		}
	}
	
	public void buscarProdutos () {
		retorno = integradorAPI.getJsonArray(IntegradorProVendasApi.URL_API_PRODUTOS_SERVICOS.concat("?q[servico_eq]=false"));
		if (retorno == null) return;
		produtos = produtoService.findAll();
		verificarIntegracaoProdutos();
	}
	
	/**
	 * Products are matched on their codigoInterno string itself; processarPedido looks up order
	 * items by this same key.
	 */
	private void verificarIntegracaoProdutos() {
		retornoList = Lists.newArrayList();
		for (Produto produto: produtos) {
			produto.setIntegracaoProVendas(null);
			for (int i=0; i<retorno.size(); i++) {
				JsonObject obj = (JsonObject) retorno.get(i);
				if (!obj.get("referencia").isJsonNull() && obj.get("referencia").getAsString().equals(produto.getCodigoInterno())) {
					produto.setIntegracaoProVendas(obj);					
				}
				if (!retornoList.contains(obj)) {
					retornoList.add(obj);
				}
			}
		}
	}
	
	public void buscarClientes() {
		retorno = integradorAPI.getJsonArray(IntegradorProVendasApi.URL_API_CLIENTES);
		if (retorno == null) return;
		clientes = clienteFornecedorService.findAllClientes();
		verificarIntegracaoClientes();
	}
	
	/**
	 * Clients are matched on the local id, the value alterarReferenciaCliente writes back in
	 * processarPedido.
	 */
	private void verificarIntegracaoClientes() {
		retornoList = Lists.newArrayList();
		for (ClienteFornecedor cliente: clientes) {
			cliente.setIntegracaoProVendas(null);
			for (int i=0; i<retorno.size(); i++) {
				JsonObject obj = (JsonObject) retorno.get(i);
				if (!obj.get("referencia").isJsonNull() && obj.get("referencia").getAsString().equals(cliente.getId().toString())) {
					cliente.setIntegracaoProVendas(obj);					
				}
				if (!retornoList.contains(obj)) {
					retornoList.add(obj);
				}
			}
		}
	}
	
	/**
	 * Suppliers are the local records of type "F". Unlike the other kinds, they are matched on
	 * document number rather than referencia.
	 */
	public void buscarFornecedores() {
		retorno = integradorAPI.getJsonArray(IntegradorProVendasApi.URL_API_FORNECEDORES);
		if (retorno == null) return;
		fornecedores = clienteFornecedorService.findAllTipo("F");
		verificarIntegracaoFornecedores();
	}
	
	/**
	 * cpf_cnpj must equal the local value character for character, so a punctuated number never
	 * matches a digits-only one.
	 */
	private void verificarIntegracaoFornecedores() {
		retornoList = Lists.newArrayList();
		for (ClienteFornecedor fornecedor: fornecedores) {
			fornecedor.setIntegracaoProVendas(null);
			for (int i=0; i<retorno.size(); i++) {
				JsonObject obj = (JsonObject) retorno.get(i);
				if (!obj.get("cpf_cnpj").isJsonNull() && obj.get("cpf_cnpj").getAsString().equals(fornecedor.getCpfCnpj())) {
					fornecedor.setIntegracaoProVendas(obj);					
				}
				if (!retornoList.contains(obj)) {
					retornoList.add(obj);
				}
			}
		}
	}
	
	public void buscarUnidadesMedida() {
		retorno = integradorAPI.getJsonArray(IntegradorProVendasApi.URL_API_UNIDADES_MEDIDA);
		if (retorno == null) return;
		unidadesMedida = unidadeMedidaService.findAll();
		verificarIntegracaoUnidadesMedida();
	}
	
	/**
	 * Units are matched on their sigla text.
	 */
	private void verificarIntegracaoUnidadesMedida() {
		retornoList = Lists.newArrayList();
		for (UnidadeMedida unidadeMedida: unidadesMedida) {
			unidadeMedida.setIntegracaoProVendas(null);
			for (int i=0; i<retorno.size(); i++) {
				JsonObject obj = (JsonObject) retorno.get(i);
				if (!obj.get("referencia").isJsonNull() && obj.get("referencia").getAsString().equals(unidadeMedida.getSigla())) {
					unidadeMedida.setIntegracaoProVendas(obj);					
				}
				if (!retornoList.contains(obj)) {
					retornoList.add(obj);
				}
			}
		}
	}
	
	/**
	 * The payment forms come from FormaPagamentoEnum rather than a service, so the link is stored
	 * on those enum values.
	 */
	public void buscarFormasPagamento() {
		retorno = integradorAPI.getJsonArray(IntegradorProVendasApi.URL_API_FORMA_PAGAMENTO);
		if (retorno == null) return;
		formas = FormaPagamentoEnum.getFormasPagamentoIntegracaoProVendas();
		verificarIntegracaoFormasPagamento();
	}
	
	private void verificarIntegracaoFormasPagamento() {
		retornoList = Lists.newArrayList();
		for (FormaPagamentoEnum forma: formas) {
			forma.setIntegracaoProVendas(null);
			for (int i=0; i<retorno.size(); i++) {
				JsonObject obj = (JsonObject) retorno.get(i);
				// The enum code as text is the key; processarPedido resolves payment forms back
				// through getFormaByCodigo with the same code.
				if (!obj.get("referencia").isJsonNull() && obj.get("referencia").getAsString().equals(forma.getCodigo().toString())) {
					forma.setIntegracaoProVendas(obj);					
				}
				if (!retornoList.contains(obj)) {
					retornoList.add(obj);
				}
			}
		}
	}
	
	public void buscarVendedores() {
		retorno = integradorAPI.getJsonArray(IntegradorProVendasApi.URL_API_VENDEDORES);
		if (retorno == null) return;
		vendedores = funcionarioService.findAll();
		verificarIntegracaoVendedores();
	}
	
	/**
	 * Every employee is a candidate salesperson and is matched on its id.
	 */
	private void verificarIntegracaoVendedores() {
		retornoList = Lists.newArrayList();
		for (Funcionario vendedor: vendedores) {
			vendedor.setIntegracaoProVendas(null);
			for (int i=0; i<retorno.size(); i++) {
				JsonObject obj = (JsonObject) retorno.get(i);
				if (!obj.get("referencia").isJsonNull() && obj.get("referencia").getAsString().equals(vendedor.getId().toString())) {
					vendedor.setIntegracaoProVendas(obj);					
				}
				if (!retornoList.contains(obj)) {
					retornoList.add(obj);
				}
			}
		}
	}
	
	public void buscarMarcas() {
		retorno = integradorAPI.getJsonArray(IntegradorProVendasApi.URL_API_MARCAS);
		if (retorno == null) return;
		marcas = marcaService.findAll();
		verificarIntegracaoMarca();
	}
	
	/**
	 * Brands are matched on codigo.
	 */
	private void verificarIntegracaoMarca() {
		retornoList = Lists.newArrayList();
		for (Marca marca: marcas) {
			marca.setIntegracaoProVendas(null);
			for (int i=0; i<retorno.size(); i++) {
				JsonObject obj = (JsonObject) retorno.get(i);
				if (!obj.get("referencia").isJsonNull() && obj.get("referencia").getAsString().equals(marca.getCodigo().toString())) {
					marca.setIntegracaoProVendas(obj);					
				}
				if (!retornoList.contains(obj)) {
					retornoList.add(obj);
				}
			}
		}
	}
	
	public void buscarBandeiras() {
		retorno = integradorAPI.getJsonArray(IntegradorProVendasApi.URL_API_BANDEIRAS);
		if (retorno == null) return;
		bandeiras = BandeiraCartaoEnum.getBandeiras();
		verificarIntegracaoBandeira();
	}
	
	/**
	 * Card brands are matched on codigo, the same code getBandeiraByCodigo resolves in
	 * processarPedido.
	 */
	private void verificarIntegracaoBandeira() {
		retornoList = Lists.newArrayList();
		for (BandeiraCartaoEnum bandeira: bandeiras) {
			bandeira.setIntegracaoProVendas(null);
			for (int i=0; i<retorno.size(); i++) {
				JsonObject obj = (JsonObject) retorno.get(i);
				if (!obj.get("referencia").isJsonNull() && obj.get("referencia").getAsString().equals(bandeira.getCodigo().toString())) {
					bandeira.setIntegracaoProVendas(obj);					
				}
				if (!retornoList.contains(obj)) {
					retornoList.add(obj);
				}
			}
		}
	}
	
	public void buscarMaquinasCartao() {
		retorno = integradorAPI.getJsonArray(IntegradorProVendasApi.URL_API_MAQUINAS_CARTAO);
		if (retorno == null) return;
		maquinas = cartaoService.findAll();
		verificarIntegracaoMaquinasCartao();
	}
	
	/**
	 * Card machines are matched on id; processarPedido resolves them with cartaoService.find.
	 */
	private void verificarIntegracaoMaquinasCartao() {
		retornoList = Lists.newArrayList();
		for (MaquinaCartao maquina: maquinas) {
			maquina.setIntegracaoProVendas(null);
			for (int i=0; i<retorno.size(); i++) {
				JsonObject obj = (JsonObject) retorno.get(i);
				if (!obj.get("referencia").isJsonNull() && obj.get("referencia").getAsString().equals(maquina.getId().toString())) {
					maquina.setIntegracaoProVendas(obj);					
				}
				if (!retornoList.contains(obj)) {
					retornoList.add(obj);
				}
			}
		}
	}
	
	public void buscarDepartamentos() {
		retorno = integradorAPI.getJsonArray(IntegradorProVendasApi.URL_API_DEPARTAMENTOS);
		if (retorno == null) return;
		departamentos = serviceDepartamento.findAll();
		verificarIntegracaoDepartamento();
	}
	
	/**
	 * Departments and subdepartments are matched on codigo. The null check here returns before the
	 * loop and leaves retornoList empty.
	 */
	private void verificarIntegracaoDepartamento (){
		retornoList = Lists.newArrayList();
		if (retorno == null) return;
		for (Departamento deb : departamentos) {
			deb.setIntegracaoProVendas(null);
			for (int i=0; i<retorno.size(); i++) {
				JsonObject obj = (JsonObject) retorno.get(i);
				if (!obj.get("referencia").isJsonNull() && obj.get("referencia").getAsString().equals(deb.getCodigo().toString())) {
					deb.setIntegracaoProVendas(obj);					
				}
				if (!retornoList.contains(obj)) {
					retornoList.add(obj);
				}
			}
		}
	}
	
	public void buscarSubdepartamentos() {
		retorno = integradorAPI.getJsonArray(IntegradorProVendasApi.URL_API_SUBDEPARTAMENTOS);
		if (retorno == null) return;
		subdepartamentos = serviceSubdepartamento.findAll();
		verificarIntegracaoSubdepartamento();
	}
	
	private void verificarIntegracaoSubdepartamento() {
		retornoList = Lists.newArrayList();
		for (Subdepartamento deb : subdepartamentos) {
			deb.setIntegracaoProVendas(null);
			for (int i=0; i<retorno.size(); i++) {
				JsonObject obj = (JsonObject) retorno.get(i);
				if (!obj.get("referencia").isJsonNull() && obj.get("referencia").getAsString().equals(deb.getCodigo().toString())) {
					deb.setIntegracaoProVendas(obj);					
				}
				if (!retornoList.contains(obj)) {
					retornoList.add(obj);
				}
			}
		}
	}
	
	/**
	 * The query asks for orders without services, with a null referencia (orders not yet imported
	 * carry none) and with status 2. Both result lists are reset only after a successful fetch.
	 * Each order sits in its own try, so a failing order is logged and the loop goes on to the
	 * next.
	 */
	public void buscarPedidos() {
		retorno = integradorAPI.getJsonArray(IntegradorProVendasApi.URL_API_PEDIDOS.concat("?q[tem_servico_eq]=false&q[referencia_null]=true&q[status_eq]=2"));
		if (retorno == null) return; 
		pedidosImportados = Lists.newArrayList();
		pedidos = Lists.newArrayList();
		for (int i=0; i<retorno.size(); i++) {
			try {				
				PedidoProVendas pedido = convertObject((JsonObject) retorno.get(i), PedidoProVendas.class); //converte JSON para Objeto
				processarPedido(pedido);
				// Orders still missing local data are kept for the caller to review. The others
				// are converted, and on success they end up in pedidosImportados.
				if (pedido.hasErrorPedido()) { //se dados cadastrados no app estiverem faltando
					pedidos.add(pedido);
				} else {
					converterPedido(pedido);
				}
			} catch (Exception error) {
				log.error("Ocorreu um erro ao buscar pedidos "+error.getMessage());
			}
		}
	}
	
	/**
	 * Swaps remote references in an order for local records. The client comes first because
	 * verificarDivergenciasCliente and converterPedido depend on it. A referencia that is not a
	 * number makes new Long throw, and buscarPedidos then logs and skips that order.
	 */
	private void processarPedido (PedidoProVendas pedido) { 
		if (!StringUtils.isBlank(pedido.getCliente().getReferencia())) { //se a id do cliente existe importa dados do cliente
			pedido.getCliente().setClienteEcf(clienteFornecedorService.find(new Long(pedido.getCliente().getReferencia()))); 
		}
		// A document number is the fallback match. If a local client has it, the local id is
		// written back as the remote referencia when the remote client lookup for that id returns
		// null, and the client is linked only if that write succeeds.
		if (pedido.hasErrorCliente() && !StringUtils.isBlank(pedido.getCliente().getCpf_cnpj())) { //se id e dados do cliente estiverem faltando no app
			ClienteFornecedor cliFor = clienteFornecedorService.getClienteFornecedor(pedido.getCliente().getCpf_cnpj()); //se o CPF ou CNPJ existir seleciona cliente via APP
			if (cliFor != null) {
				if (integradorAPI.getJsonElement(IntegradorProVendasApi.URL_API_CLIENTES.concat(cliFor.getId().toString())) == null) { //se o CPF ou CNPJ existir mais o id_cliente nao existir faz o insert da id_cliente
					if (alterarReferenciaCliente(cliFor, pedido.getCliente().getCodigo().toString(), false).isOK()) {
						pedido.getCliente().setClienteEcf(cliFor);
					}					
				}
			} else if (pedido.getCliente().isClienteCompleto()) { //se cliente completo na parte da estrutura do POJO
				cliFor = convertCliente(pedido.getCliente()); //faz importacao de cliente
				clienteFornecedorService.salvar(cliFor);
				if (alterarReferenciaCliente(cliFor, pedido.getCliente().getCodigo().toString(), false).isOK()) {
					pedido.getCliente().setClienteEcf(cliFor);
				}
			}
		}
		// Runs after all linking so it checks whichever local client was attached, if any.
		pedido.getCliente().verificarDivergenciasCliente();
		if (pedido.getVendedor() != null && !StringUtils.isBlank(pedido.getVendedor().getReferencia())) { //se id do vendedor existe importa o vendedor
			pedido.getVendedor().setVendedorEcf(funcionarioService.find(new Long(pedido.getVendedor().getReferencia())));
		}
		// A locally chosen salesperson applies only when the remote order names no salesperson at
		// all.
		if (pedido.getVendedor() == null && vendedorInformado.containsKey(pedido.getNumero())) {
			pedido.setVendedorInformado(vendedorInformado.get(pedido.getNumero()));
		}
		// Item products are looked up by codigoInterno, the same key verificarIntegracaoProdutos
		// uses.
		for (PedidoItemProVendas item: pedido.getPedido_items()) { 
			if (!StringUtils.isBlank(item.getProduto().getReferencia())) { //se id do produto existe importa o produto
				item.getProduto().setProdutoEcf(produtoService.findByCodigoInterno(item.getProduto().getReferencia()));
			}	
		}
		// Payment form and card brand are found by numeric code and the machine by local id. These
		// keys mirror the ones used in the matching verificar methods.
		for (PedidoPagamentoProVendas pagt: pedido.getPedido_pagamentos()) { 
			if (!StringUtils.isBlank(pagt.getForma_pagamento().getReferencia())) { //se id forma_pagamento existir importa a forma_pagamento
				pagt.getForma_pagamento().setFormaPagamentoEcf(FormaPagamentoEnum.getFormaByCodigo(new Long(pagt.getForma_pagamento().getReferencia())));
			}
			if (pagt.getBandeira_cartao() != null && !StringUtils.isBlank(pagt.getBandeira_cartao().getReferencia())) { //se id bandeira_cartao existir importa a bandeira_cartao
				pagt.getBandeira_cartao().setBandeiraEcf(BandeiraCartaoEnum.getBandeiraByCodigo(new Long(pagt.getBandeira_cartao().getReferencia())));
			}
			if (pagt.getMaquina_cartao() != null && !StringUtils.isBlank(pagt.getMaquina_cartao().getReferencia())) { //se id maquina_cartao existir importa a maquina_cartao
				pagt.getMaquina_cartao().setMaquinaCartaoEcf(cartaoService.find(new Long(pagt.getMaquina_cartao().getReferencia())));
			}
		}
	}
	
	/**
	 * The cast is unchecked because generic types are erased, so an element of the wrong class
	 * fails only where the caller later uses it as T. An empty array gives an empty list.
	 */
	private <T> List<T> buscarSelecionados (Object[] objects) {
		List<T> objetosSelecionados = Lists.newArrayList();
		for (Object o: objects) {
			objetosSelecionados.add((T) o);
		}
		return objetosSelecionados;
	}
	
	/**
	 * Each kind has three sincronizar overloads: no arguments sends the list loaded by the last
	 * buscar call (an empty list if none ran), an array sends only the given elements, and the
	 * private list form makes the single API call.
	 */
	public void sincronizarServicos() {
		sincronizarServicos(servicos);
	}
	
	public void sincronizarServicos(Object[] objects) {
		List<Servico> servicos = buscarSelecionados(objects);
		sincronizarServicos(servicos);
	}
	
	private void sincronizarServicos(List<Servico> servicos) {
		integradorAPI.sendAllServicos(servicos);
	}
	
	public void sincronizarProdutos() {
		sincronizarProdutos(produtos);		
	}
	
	public void sincronizarProdutos(Object[] objects) {
		List<Produto> produtos = buscarSelecionados(objects);
		sincronizarProdutos(produtos);
	}
	
	private void sincronizarProdutos(List<Produto> produtos) {
		integradorAPI.sendAllProdutos(produtos);
	}
	
	public void sincronizarClientes() {
		sincronizarClientes(clientes);
	}
	
	public void sincronizarClientes(Object[] objects) {
		List<ClienteFornecedor> clientes = buscarSelecionados(objects);
		sincronizarClientes(clientes);
	}
	
	private void sincronizarClientes(List<ClienteFornecedor> clientes) {
		integradorAPI.sendAllClientes(clientes);
	}
	
	public void sincronizarFornecedores() {
		sincronizarFornecedores(fornecedores);
	}
	
	public void sincronizarFornecedores(Object[] objects) {
		List<ClienteFornecedor> fornecedores = buscarSelecionados(objects);
		sincronizarFornecedores(fornecedores);
	}
		
	private void sincronizarFornecedores(List<ClienteFornecedor> fornecedor) {
		integradorAPI.sendAllFornecedores(fornecedor);
	}
	
	public void sincronizarFormasPagamento() {
		sincronizarFormasPagamento(formas);
	}
	
	public void sincronizarFormasPagamento(Object[] objects) {
		List<FormaPagamentoEnum> formas = buscarSelecionados(objects);
		sincronizarFormasPagamento(formas);
	}
	
	private void sincronizarFormasPagamento(List<FormaPagamentoEnum> formas) {
		integradorAPI.sendAllFormasPagamento(formas);
	}
	
	public void sincronizarUnidadesMedida() {
		sincronizarUnidadesMedida(unidadesMedida);
	}
	
	public void sincronizarUnidadesMedida(Object[] objects) {
		List<UnidadeMedida> marcas = buscarSelecionados(objects);
		sincronizarUnidadesMedida(marcas);
	}
	
	private void sincronizarUnidadesMedida(List<UnidadeMedida> unidadesMedida) {
		integradorAPI.sendAllUnidadesMedida(unidadesMedida);
	}
	
	public void sincronizarMarcas() {
		sincronizarMarcas(marcas);
	}
	
	public void sincronizarMarcas(Object[] objects) {
		List<Marca> marcas = buscarSelecionados(objects);
		sincronizarMarcas(marcas);
	}
	
	private void sincronizarMarcas(List<Marca> marcas) {
		integradorAPI.sendAllMarcas(marcas);
	}
	
	public void sincronizarDepartamentos() {
		sincronizarDepartamentos(departamentos);
	}
	
	public void sincronizarDepartamentos(Object[] objects) {
		List<Departamento> subdepartamentos = buscarSelecionados(objects);
		sincronizarDepartamentos(subdepartamentos);
	}
	
	private void sincronizarDepartamentos(List<Departamento> departamentos) {
		integradorAPI.sendAllDepartamentos(departamentos);
	}
	
	public void sincronizarSubdepartamentos() {
		sincronizarSubdepartamentos(subdepartamentos);
	}
	
	public void sincronizarSubdepartamentos(Object[] objects) {
		List<Subdepartamento> subdepartamentos = buscarSelecionados(objects);
		sincronizarSubdepartamentos(subdepartamentos);
	}
	
	private void sincronizarSubdepartamentos(List<Subdepartamento> subdepartamentos) {
		integradorAPI.sendAllSubepartamentos(subdepartamentos);
	}
	
	public void sincronizarBandeiras() {
		sincronizarBandeiras(bandeiras);
	}
	
	public void sincronizarBandeiras(Object[] objects) {
		List<BandeiraCartaoEnum> bandeiras = buscarSelecionados(objects);
		sincronizarBandeiras(bandeiras);
	}
	
	private void sincronizarBandeiras(List<BandeiraCartaoEnum> bandeiras) {
		integradorAPI.sendAllBandeiras(bandeiras);
	}
	
	public void sincronizarMaquinasCartao() {
		sincronizarMaquinasCartao(maquinas);
	}
	
	public void sincronizarMaquinasCartao(Object[] objects) {
		List<MaquinaCartao> maquinas = buscarSelecionados(objects);
		sincronizarMaquinasCartao(maquinas);
	}
	
	private void sincronizarMaquinasCartao(List<MaquinaCartao> maquinas) {
		integradorAPI.sendAllMaquinasCartao(maquinas);
	}
	
	/**
	 * The local order is wrapped in the remote order shape, built with the API client, before
	 * sending; the returned status comes straight from the API.
	 */
	public IStatus sendPedido(Pedido pedido) {
		PedidoProVendas proVendas = new PedidoProVendas(pedido, integradorAPI); 
		return integradorAPI.sendPedido(proVendas);
	}
	
	/**
	 * The alterarReferencia methods pass straight to the API. remover selects removal rather than
	 * writing, and the remote side is identified by a JSON object or a code string, depending on
	 * the kind.
	 */
	public IStatus alterarReferenciaDepartamento(Departamento departamento, JsonObject obj, boolean remover) {
		return integradorAPI.alterarReferenciaDepartamento(departamento, obj, remover);
	}
	
	public IStatus alterarReferenciaSubdepartamento(Subdepartamento subdepartamento, JsonObject obj, boolean remover) {
		return integradorAPI.alterarReferenciaSubdepartamento(subdepartamento, obj, remover);
	}
	
	public IStatus alterarReferenciaMarca(Marca marca, JsonObject obj, boolean remover) {
		return integradorAPI.alterarReferenciaMarca(marca, obj, remover);
	}
	
	public IStatus alterarReferenciaUnidadeMedida(UnidadeMedida unidadeMedida, JsonObject obj, boolean remover) {
		return integradorAPI.alterarReferenciaUnidadeMedida(unidadeMedida, obj, remover);
	}
	
	public IStatus alterarReferenciaFormaPagamento(FormaPagamentoEnum forma, String codigo, boolean remover) {
		return integradorAPI.alterarReferenciaFormaPagamento(forma, codigo, remover);
	}
	
	public IStatus alterarReferenciaCliente(ClienteFornecedor cliente, String codigo, boolean remover) {
		return integradorAPI.alterarReferenciaCliente(cliente, codigo, remover);
	}
	
	public IStatus alterarReferenciaProduto(Produto produto, String codigo, boolean remover) {
		return integradorAPI.alterarReferenciaProduto(produto, codigo, remover);
	}
	
	public IStatus alterarReferenciaServico(Servico servico, JsonObject obj, boolean remover) {
		return integradorAPI.alterarReferenciaServico(servico, obj, remover);
	}
	
	public IStatus alterarReferenciaVendedor(Funcionario funcionario, String codigo, boolean remover) {
		return integradorAPI.alterarReferenciaVendedor(funcionario, codigo, remover);
	}
	
	public IStatus alterarReferenciaPedido(Pedido pedido, String codigo, boolean remover) {
		return integradorAPI.alterarReferenciaPedido(pedido, codigo, remover);
	}
	
	public IStatus alterarReferenciaBandeira(BandeiraCartaoEnum bandeira, String codigo, boolean remover) {
		return integradorAPI.alterarReferenciaBandeira(bandeira, codigo, remover);
	}
	
	public IStatus alterarReferenciaMaquinaCartao(MaquinaCartao maquina, String codigo, boolean remover) {
		return integradorAPI.alterarReferenciaMaquinaCartao(maquina, codigo, remover);
	}
	
	public List<Departamento> getDepartamentos() {
		return departamentos;
	}
	
	public List<Subdepartamento> getSubdepartamentos() {
		return subdepartamentos;
	}
	
	/**
	 * The company lives on the API client, so changing it here affects every later remote call.
	 */
	public Empresa getEmpresa() {
		return integradorAPI.getEmpresa();
	}
	
	public void setEmpresa(Empresa empresa) {
		integradorAPI.setEmpresa(empresa);
	}
	
	public List<Marca> getMarcas() {
		return marcas;
	}
	
	public List<UnidadeMedida> getUnidadesMedida() {
		return unidadesMedida;
	}
	
	public List<ClienteFornecedor> getFornecedores() {
		return fornecedores;
	}
	
	public List<ClienteFornecedor> getClientes() {
		return clientes;
	}
	
	public List<Produto> getProdutos() {
		return produtos;
	}
	
	public List<Servico> getServicos() {
		return servicos;
	}
	
	public List<FormaPagamentoEnum> getFormas() {
		return formas;
	}
	
	public List<Funcionario> getVendedores() {
		return vendedores;
	}
	
	public List<PedidoProVendas> getPedidos() {
		return pedidos;
	}
	
	/**
	 * clear runs on the current list objects first, so lists a caller got earlier from getPedidos
	 * or getPedidosImportados are emptied as well before new lists replace them.
	 */
	public void limparPedidos() {
		pedidos.clear();
		pedidosImportados.clear();
		pedidos = Lists.newArrayList();
		pedidosImportados = Lists.newArrayList();
	}
	
	public List<BandeiraCartaoEnum> getBandeiras(){
		return bandeiras;
	}
	
	public List<MaquinaCartao> getMaquinasCartao(){
		return maquinas;
	}
	
	public List<Pedido> getPedidosImportados() {
		return pedidosImportados;
	}
	
	/**
	 * Errors are collected by the API client; this helper adds none of its own.
	 */
	public List<String> getErrosAPI() {
		return integradorAPI.getErros();
	}
	
	/**
	 * Holds the remote objects from the most recent verificar pass only, whatever its kind.
	 */
	public List<JsonObject> getRetornoList() {
		return retornoList;
	}
	
	public void setTokenIntegracao(TokenIntegracao token) {
		integradorAPI.setToken(token);
	}
	
	public boolean isTokenCadastrado() {
		if (integradorAPI.getToken() != null) { 
			return true;
		}
		return false;
	}
	
	/**
	 * Conversion uses the shared Gson instance and therefore the day-only date pattern.
	 */
	public <T> T convertObject(JsonObject json, Class<T> targetClass) {
		return gson.fromJson(json, targetClass); //converte o Json para Objeto
	}
	
	/**
	 * Builds a new, unsaved local client from remote data. Tipo 0 gives registro "J", razão
	 * social, inscrição estadual and the fantasia name (falling back to the name). Any other tipo
	 * gives "F", with ie_rg stored as RG. Example: tipo 0 with blank ie_rg gives NAO_CONTRIBUINTE
	 * and registro "J".
	 */
	public ClienteFornecedor convertCliente (ClienteProVendas cliProVendas) {
		ClienteFornecedor cliFor = new ClienteFornecedor();
		cliFor.setAtivo(true);
		cliFor.setBairro(cliProVendas.getBairro());
		cliFor.setCelular(cliProVendas.getTelefone2());
		cliFor.setCep(cliProVendas.getCep());
		cliFor.setComplemento(cliProVendas.getComplemento());
		// Contributor status needs both tipo 0 and a non-blank ie_rg; every other combination is
		// non-contributor.
		if (cliProVendas.getTipo().compareTo(new Long(0))==0 && !StringUtils.isBlank(cliProVendas.getIe_rg())) {
			cliFor.setContribuicaoIcms(ContribuicaoICMSEnum.CONTRIBUINTE);
		} else {
			cliFor.setContribuicaoIcms(ContribuicaoICMSEnum.NAO_CONTRIBUINTE);
		}
		cliFor.setCpfCnpj(cliProVendas.getCpf_cnpj());
		cliFor.setEmail(cliProVendas.getEmail());
		cliFor.setEmpresa(EmpresaHelper.getEmpresaLogada());
		cliFor.setEndereco(cliProVendas.getEndereco());
		// The municipality is looked up by its code only when the remote client has one; otherwise
		// the field stays unset.
		if (cliProVendas.getMunicipio() != null) {
			cliFor.setMunicipio(new MunicipioService().find(cliProVendas.getMunicipio().getCodigo()));
		}
		cliFor.setNomeContato(cliProVendas.getContato());
		cliFor.setNumero(cliProVendas.getNumero());
		cliFor.setObservacoes(cliProVendas.getObservacao());
		// This value is replaced in both branches below.
		cliFor.setNomeFantasia(cliProVendas.getNome());
		cliFor.setTelefone(cliProVendas.getTelefone());
		cliFor.setTipoCadastro("C");
		if (cliProVendas.getTipo().compareTo(new Long(0))==0) {
			cliFor.setNomeFantasia(StringUtils.isBlank(cliProVendas.getFantasia()) ? cliProVendas.getNome() : cliProVendas.getFantasia());
			cliFor.setRazaoSocial(cliProVendas.getNome());
			cliFor.setInscricaoEstadual(cliProVendas.getIe_rg());
		} else {
			cliFor.setNomeFantasia(cliProVendas.getNome());
			cliFor.setRg(cliProVendas.getIe_rg());
		}
		cliFor.setTipoRegistro(cliProVendas.getTipo().compareTo(new Long(0))==0 ? "J" : "F");
		cliFor.setTodasEmpresas(true);
		return cliFor;
	}
	
	/**
	 * Turns an order that passed processarPedido into a local Pedido through PedidoViewModel. It
	 * relies on the client link set there, since the client's fields are copied without a null
	 * check, and it runs only when hasErrorPedido is false.
	 */
	private void converterPedido(PedidoProVendas pedidoProVendas){
		PedidoViewModel view = new PedidoViewModel();
		Pedido pedido = new Pedido();
		view.setPedido(pedido);
		
		ClienteFornecedor cliente = pedidoProVendas.getCliente().getClienteEcf();
		pedido.setCliente(cliente);
		pedido.setContato(cliente.getNomeContato());
		pedido.setCpf(cliente.getCpfCnpj());
		pedido.setTelefone(cliente.getTelefone());
		pedido.setNome(cliente.getNome());
		
		// This remote number is replaced further down by the next local number; the remote number
		// is kept through setPedidoProVendas.
		pedido.setNumeroPedido(pedidoProVendas.getNumero());
		pedido.setDesconto(pedidoProVendas.getValor_descontos());
		pedido.setEmpresa(EmpresaHelper.getEmpresaLogada());
		pedido.setObservacao(pedidoProVendas.getObservacoes());
		pedido.setPrazoEntrega(pedidoProVendas.getPrazo_entrega());
		pedido.setValorTotal(pedidoProVendas.getValor_total());
		pedido.setValidade(pedidoProVendas.getValidade() != null ? pedidoProVendas.getValidade() : new Date());
		pedido.setImpostos(false);
		pedido.setSituacaoPedido(new SituacaoService().findStatusAberto(TipoArquivoEnum.PEDIDO));
		pedido.setStatusPedido(Status.ABERTO);
		// The product value is rebuilt as total plus discounts. Example: a total of 90 with 10 in
		// discounts gives products of 100.
		pedido.setValorProdutos(pedidoProVendas.getValor_total().add(pedidoProVendas.getValor_descontos()));
		pedido.setValorDescontoProdutos(pedidoProVendas.getValor_descontos());
		
		if(pedidoProVendas.getVendedor() != null) {
			pedido.setVendedorFuncionario(pedidoProVendas.getVendedor().getVendedorEcf());
		}
		// Checked after the remote salesperson, so a locally chosen salesperson wins when both are
		// set.
		if(pedidoProVendas.getVendedorInformado() != null) {
			pedido.setVendedorFuncionario(pedidoProVendas.getVendedorInformado());
		}
		
		// vendedor records the logged-in user, separately from the salesperson employee set above.
		pedido.setVendedor(UsuarioHelper.getUsuarioLogado());
		pedido.setFormaPagamento(0); 
		
		for (PedidoItemProVendas item: pedidoProVendas.getPedido_items()) {
			// The view model builds the item from product, quantity and discount, and then the
			// unit and total values are overwritten with the remote figures.
			ItemPedido itemPedido = view.newItemPedido(item.getProduto().getProdutoEcf(), item.getQuantidade(), item.getValor_descontos());
			itemPedido.setValorItem(item.getValor_unitario());
			itemPedido.setValorTotal(item.getValor_total());
			itemPedido.setIdProVendas(item.getId());
			pedido.getProdutos().add(itemPedido);
		}
		
		BigDecimal valorPago = BigDecimal.ZERO;
		if (pedidoProVendas.getPedido_pagamentos() != null) {
			for (PedidoPagamentoProVendas pag : pedidoProVendas.getPedido_pagamentos()) { 
				FormaPagamentoPedido forma = new FormaPagamentoPedido();
				forma.setAcrescimo(BigDecimal.ZERO);
				forma.setDesconto(BigDecimal.ZERO);
				forma.setTroco(BigDecimal.ZERO);
				forma.setForma(pag.getForma_pagamento().getFormaPagamentoEcf());
				// Only these four forms carry brand, machine, transaction number and the
				// credenciadora CNPJ, which is taken from the machine's ClienteFornecedor. Other
				// forms leave those fields unset.
				if (Lists.newArrayList(FormaPagamentoEnum.CARTAOCREDITO, FormaPagamentoEnum.CARTAODEBITO, FormaPagamentoEnum.VALEREFEICAO, FormaPagamentoEnum.VALEALIMENTACAO).contains(forma.getForma()) ) {
					forma.setBandeiraCartao(pag.getBandeira_cartao() != null ? pag.getBandeira_cartao().getBandeiraEcf() : null);
					forma.setMaquinaCartao(pag.getMaquina_cartao() != null ? pag.getMaquina_cartao().getMaquinaCartaoEcf() : null);
					forma.setCnpjCredenciadora(forma.getMaquinaCartao() != null ? forma.getMaquinaCartao().getClienteFornecedor().getCpfCnpj() : null);
					forma.setNumeroTransacao(pag.getNumero_transacao());
				}
				// Any installment list, even an empty one, makes the payment A_PRAZO; only a null
				// list gives A_VISTA.
				if (pag.getParcela_pagamentos() != null) {
					forma.setTipo(TipoPagamentoEnum.A_PRAZO);
					for (ParcelaPagamentoProVendas parc: pag.getParcela_pagamentos()) { 
						ParcelaPagamentoPedido parcela = new ParcelaPagamentoPedido();
						parcela.setDataVencimento(parc.getVencimento());
						parcela.setNumeroParcela(parc.getParcela().intValue());
						parcela.setValor(parc.getValor());
						if (forma.getParcelas() == null) {
							forma.setParcelas(Lists.newArrayList());
						}
						forma.getParcelas().add(parcela);
					}
				} else {
					forma.setTipo(TipoPagamentoEnum.A_VISTA);
				}
				forma.setPedido(pedido);
				forma.setValor(pag.getValor());
				// Each payment counts as fully paid at its own value.
				forma.setValorPago(pag.getValor());
				valorPago = valorPago.add(pag.getValor());
				forma.setIdProVendas(pag.getId());
				pedido.getFormasPagamento().add(forma);
			}
		}
		// valorPago holds the sum of all payment values; change is the order total less that sum.
		pedido.setValorRecebido(valorPago);	
		// Example: a total of 100 with payments of 60 and 30 gives a received value of 90 and
		// troco of 10.
		pedido.setValorTroco(pedido.getValorTotal().subtract(valorPago));
		pedido.setPedidoProVendas(pedidoProVendas.getNumero());
		// The local number is the view model's last number plus one.
		pedido.setNumeroPedido(view.getUltimoNumero() + 1);
		
		// Exceptions from saving or from writing the reference are logged with the remote number;
		// the order then does not reach pedidosImportados. If the save is not OK, nothing is added
		// and any chosen salesperson is kept.
		try {
			if (view.salvarPedidoProVendas().isOK()) {
				// Without the reference the next fetch would import the remote order again, so when
				// writing it fails the local order is deleted (PedidoCustomizer marks it cancelled)
				// and a later fetch imports the remote order anew.
				if (!alterarReferenciaPedido(pedido, pedidoProVendas.getNumero().toString(), false).isOK()) {
					view.setPedido(view.find(pedido.getId()));
					view.delete();
					return;
				}
				pedidosImportados.add(pedido);
				// The choice is dropped once its order is imported, so it does not linger for that
				// number.
				if (vendedorInformado.containsKey(pedidoProVendas.getNumero())) {
					vendedorInformado.remove(pedidoProVendas.getNumero());
				}
			}
			
		} catch (Exception e) {
			log.error("Ocorreu um erro ao salvar o pedido integração número "+pedidoProVendas.getNumero().toString()+": "+e.getMessage(), e);
		}
	}
	
	/**
	 * The first salesperson set for an order number is kept; later calls are ignored until
	 * converterPedido removes the entry after import.
	 */
	public void setVendedorInformado(Long numero, Funcionario funcionario) {
		if (!vendedorInformado.containsKey(numero)) {
			vendedorInformado.put(numero, funcionario);
		}
	}

}
