/*
 * Builds and persists a sales auxiliary document (AuxiliarVenda) held in a field: callers set or
 * load it, add, update or remove product lines through it, then salvar or cancelar hand it to the
 * repository. The active and converted period queries pass the start through DateHelper.zerarHoras
 * and the end through ultimaHoras. They use the customer-entity form when a customer is given and
 * the CPF/CNPJ string form otherwise. isDirty checks the held document through the base class.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ConsignacaoDevolucao;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVendaRepository;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class AuxiliarVendaService extends VelvonorService<AuxiliarVenda> {
	
	protected AuxiliarVenda auxiliarVenda;

	public AuxiliarVendaService(){

	}

	public void salvar() {
		getRepository().saveOrUpdate(auxiliarVenda);
	}
	
	public void salvar(AuxiliarVenda auxiliar) {
		getRepository().saveOrUpdate(auxiliar);
	}

	public void cancelar() {
		// Cancelling is delegated to the repository with the held document; the field itself is
		// not changed here.
		getRepository().cancelarAuxiliarVenda(auxiliarVenda);
	}

	public void removerProduto(ProdutoAuxiliarVenda pv) {
		auxiliarVenda.removerProduto(pv);		
	}

	public int quantidadeProdutos() {
		// Needs a held document with a non-null product list, or this throws a
		// NullPointerException.
		return auxiliarVenda.getProdutos().size();
	}

	public ProdutoAuxiliarVenda adicionarProdutoAuxiliarVenda(Produto p, BigDecimal qtde, BigDecimal desconto, BigDecimal valor, Integer posicaoItem, Produto kitProduto) throws Exception {
		// Always passes a new ProdutoAuxiliarVenda, so each call adds a line, filled by the
		// document from product, quantity, discount, value, position and kit product.
		return auxiliarVenda.adicionarProduto(new ProdutoAuxiliarVenda(), p, qtde, desconto, valor, posicaoItem, kitProduto);
	}
	
	public ProdutoAuxiliarVenda atualizarProdutoAuxiliarVenda(ProdutoAuxiliarVenda pav, Produto p, BigDecimal qtde, BigDecimal desconto, BigDecimal valor, Integer posicaoItem, Produto kitProduto) throws Exception {
		// Passes the existing line pav, instead of a new one, to the same adicionarProduto call
		// used for adding.
		return auxiliarVenda.adicionarProduto(pav, p, qtde, desconto, valor, posicaoItem, kitProduto);
	}
	
	public List<AuxiliarVenda> getVendasPeriodo(Date dataInicial, Date dataFinal) {
		return getRepository().getVendasPeriodo(dataInicial, dataFinal);
	}
	
	public List<AuxiliarVenda> getVendasPeriodoOptmized(Date dataInicial, Date dataFinal) {
		return getRepository().getVendasPeriodoOptmized(dataInicial, dataFinal);
	}

	public List<AuxiliarVenda> getVendasPeriodoAtivas(Date dataInicial, Date dataFinal, String cpfCnpj, ClienteFornecedor cliente, boolean incluirSemCPF) {
		
		// A non-null cliente takes precedence and cpfCnpj is ignored; only without a customer does
		// the CPF/CNPJ string drive the query.
		if(cliente != null) {
			return getRepository().getVendasPeriodoAtivasOptimized(DateHelper.zerarHoras(dataInicial), DateHelper.ultimaHoras(dataFinal), cliente, incluirSemCPF);
		}else {
			return getRepository().getVendasPeriodoAtivasOptimized(DateHelper.zerarHoras(dataInicial), DateHelper.ultimaHoras(dataFinal), cpfCnpj, incluirSemCPF);	
		}
	}
	
	public List<AuxiliarVenda> getVendasPeriodoSomenteSemCpfAtivas(Date dataInicial, Date dataFinal) {
		return getRepository().getVendasPeriodoSomenteSemCpfAtivasOptimized(DateHelper.zerarHoras(dataInicial), DateHelper.ultimaHoras(dataFinal));
	}
	
	public List<AuxiliarVenda> findAll() {
		return getRepository().findAll();
	}
	
	public AuxiliarVenda find(Long id){
		return getRepository().find(id);
	}

	@Override
	protected AuxiliarVendaRepository getRepository() {
		return getInjector().getInstance(AuxiliarVendaRepository.class);
	}
	
	public AuxiliarVenda findByConsignacaoDevolucao(ConsignacaoDevolucao consignacaoDevolucao) {
		return getRepository().findByConsignacaoDevolucao(consignacaoDevolucao);
	}

	/**
	 * Same lookup keyed by id, but typed Object, so callers must cast the result.
	 */
	public Object findByConsignacaoDevolucao(Long id) {
		return getRepository().findByConsignacaoDevolucao(id);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(auxiliarVenda);
	}

	public AuxiliarVenda getAuxiliarVenda() {
		return this.auxiliarVenda;
	}

	public void setAuxiliarVenda(AuxiliarVenda auxiliarVenda) {
		this.auxiliarVenda = auxiliarVenda;
	}

	public BigDecimal getValorAuxiliarVendaAcrescimo() {
		// Returns value plus surcharge, for example 100.00 + 5.50 = 105.50; a null held document,
		// value or surcharge throws a NullPointerException.
		return this.auxiliarVenda.getValor().add(auxiliarVenda.getAcrescimo());
	}

	public List<AuxiliarVenda> getAuxiliaresConvertidos(Date dataInicial, Date dataFinal, String cpfCnpj, ClienteFornecedor clienteFornecedor, boolean incluirSemCPF) {
		
		// Same precedence as getVendasPeriodoAtivas: a given customer entity replaces the CPF/CNPJ
		// filter.
		if(clienteFornecedor != null) {
			return getRepository().getAuxiliaresConvertidosOptimized(DateHelper.zerarHoras(dataInicial), DateHelper.ultimaHoras(dataFinal), clienteFornecedor, incluirSemCPF);
		}else {
			return getRepository().getAuxiliaresConvertidosOptimized(DateHelper.zerarHoras(dataInicial), DateHelper.ultimaHoras(dataFinal), cpfCnpj, incluirSemCPF);
		}
	}

	public List<Object> getProdutoAuxiliaresConversao(String ids) {
		// The ids string is handed to the repository as is, with no parsing here.
		return getRepository().getProdutoAuxiliaresConversao(ids);
	}

	public List<Object> getFormasPagamentoAuxiliaresConversao(String ids) {
		return getRepository().getFormasPagamentoAuxiliaresConversao(ids);
	}
}
