/*
 * Declares lookups over product sale-price history by product, by incoming invoice and for the
 * latest price, adding to BasicRepository. Guice binds it to
 * HistoricoPrecoVendaProdutoRepositoryImpl through @ImplementedBy.
 */
package br.com.velvonor.ecf.dominio.modelo.produto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.HistoricoPrecoVendaProdutoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(HistoricoPrecoVendaProdutoRepositoryImpl.class)
public interface HistoricoPrecoVendaProdutoRepository extends BasicRepository<HistoricoPrecoVendaProduto> {

	List<HistoricoPrecoVendaProduto> retornaHistoricoByProduto(Produto produto);

	/**
	 * Returns a single entry, unlike the two list queries.
	 */
	HistoricoPrecoVendaProduto findUltimoPrecoProduto(Produto produto);

	List<HistoricoPrecoVendaProduto> findHistoricosByNotaFiscalEntrada(NotaFiscalEntrada notaFiscalEntrada);

}
