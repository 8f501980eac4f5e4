/*
 * Persistence contract for supplier-product links, bound by Guice's @ImplementedBy to
 * ProdutoFornecedorRepositoryImpl unless a module binds it otherwise. Lookups go by supplier plus
 * that supplier's code, optionally narrowed by Produto, or by Produto alone. The last two methods
 * return a BigDecimal and a list of ItemNotaFiscalEntrada for a given link.
 */
package br.com.velvonor.ecf.dominio.modelo.produto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ProdutoFornecedorRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.math.BigDecimal;
import java.util.List;

@ImplementedBy(ProdutoFornecedorRepositoryImpl.class)
public interface ProdutoFornecedorRepository extends BasicRepository<ProdutoFornecedor> {

	public ProdutoFornecedor getProdutoCodigoInternoFornecedor( ClienteFornecedor clifor, String codigoInternoFornecedor);

	public ProdutoFornecedor getProdutoCodigoInternoFornecedorProduto( ClienteFornecedor clifor, String codigoInternoFornecedor, Produto produto);

	public List<ProdutoFornecedor> findAllByProduto(Produto produto);

	public BigDecimal findUltimoPreco(ProdutoFornecedor produto);

	public List<ItemNotaFiscalEntrada> findHistoricoPreco( ProdutoFornecedor produto);
}
