/*
 * Declares the lookups over product purchase-price history: by product, by incoming invoice, by
 * supplier together with product, by reference, by product and date, and for the latest price.
 * Guice resolves it to HistoricoPrecoCompraProdutoRepositoryImpl via @ImplementedBy, and it
 * inherits the generic operations of BasicRepository.
 */
package br.com.velvonor.ecf.dominio.modelo.produto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.HistoricoPrecoCompraProdutoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(HistoricoPrecoCompraProdutoRepositoryImpl.class)
public interface HistoricoPrecoCompraProdutoRepository extends BasicRepository<HistoricoPrecoCompraProduto> {

	List<HistoricoPrecoCompraProduto> retornaHistoricoByProduto(Produto produto);

	List<HistoricoPrecoCompraProduto> findByNotaEntrada(NotaFiscalEntrada notaEntrada);

	/**
	 * findUltimoPrecoProduto and findHistoricoByReferencia each return one entry instead of a
	 * list.
	 */
	HistoricoPrecoCompraProduto findUltimoPrecoProduto(Produto produto);

	List<HistoricoPrecoCompraProduto> findHistoricoByFornecedor(ClienteFornecedor fornecedor, Produto produto);

	HistoricoPrecoCompraProduto findHistoricoByReferencia(String referencia);

	List<HistoricoPrecoCompraProduto> findPrecoCompraProdutoPorData(final Produto produto, final Date data);
}
