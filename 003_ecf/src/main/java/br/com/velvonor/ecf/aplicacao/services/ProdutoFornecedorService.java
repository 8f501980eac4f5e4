/*
 * Passes product–supplier link operations through to ProdutoFornecedorRepository: lookups by
 * supplier code, by product, last price and price history as entry-invoice items. A held
 * ProdutoFornecedor backs the no-argument saveOrUpdate, delete and isDirty.
 * saveOrUpdate(ProdutoFornecedor) and excluir act on their argument instead and leave the field as
 * it is.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoFornecedor;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoFornecedorRepository;

import java.math.BigDecimal;
import java.util.List;

public class ProdutoFornecedorService extends VelvonorService<ProdutoFornecedor> {
	
	public ProdutoFornecedorService(){
	
	}
	
	/**
	 * The field starts as a new empty object, not null. So saveOrUpdate, delete or isDirty called
	 * before setProduto act on a blank record rather than failing on null. The initializer runs
	 * before the constructor body even though it is declared after it.
	 */
	private ProdutoFornecedor produto = new ProdutoFornecedor();

	protected ProdutoFornecedorRepository getRepository() {
		// Uses the static InjectorHelper instead of the inherited getInjector used by the other
		// services, and looks the repository up on every call.
		return InjectorHelper.getInjector().getInstance(ProdutoFornecedorRepository.class);
	}
	
	public void saveOrUpdate() {
		getRepository().saveOrUpdate(produto);		
	}
	
	public void saveOrUpdate(ProdutoFornecedor produto) {
		getRepository().saveOrUpdate(produto);	
	}
	
	public void delete() {
		getRepository().delete(produto);		
	}
	
	public void excluir(ProdutoFornecedor produto) {
		getRepository().delete(produto);		
	}
	
	public ProdutoFornecedor find(Long id) {
		return getRepository().find(id);		
	}
	
	public List<ProdutoFornecedor> findAll() {
		return getRepository().findAll();		
	}
	
	public ProdutoFornecedor getProdutoCodigoInternoFornecedor(ClienteFornecedor clifor, String codigoInternoFornecedor) {
		return getRepository().getProdutoCodigoInternoFornecedor(clifor, codigoInternoFornecedor);
	}
	
	public ProdutoFornecedor getProdutoCodigoInternoFornecedorProduto(ClienteFornecedor clifor, String codigoInternoFornecedor, Produto produto) {
		return getRepository().getProdutoCodigoInternoFornecedorProduto(clifor, codigoInternoFornecedor, produto);
	}
	
	public List<ProdutoFornecedor> findAllByProduto(Produto produto){
		return getRepository().findAllByProduto(produto);
	}

	/**
	 * Only passes the link through; how the last price is chosen, and what comes back when there
	 * is no purchase, is decided in the repository.
	 */
	public BigDecimal findUltimoPreco(ProdutoFornecedor produto) {
		return getRepository().findUltimoPreco(produto);
	}

	public List<ItemNotaFiscalEntrada> findHistoricoPreco(ProdutoFornecedor produto) {
		return getRepository().findHistoricoPreco(produto);
	}

	public ProdutoFornecedor getProduto() {
		return produto;
	}

	public void setProduto(ProdutoFornecedor produto) {
		this.produto = produto;
	}

	public boolean isDirty() {
		return isDirtyObject(produto);
	}
}
