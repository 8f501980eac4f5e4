/*
 * Declares the queries for product expiry-control records on top of the generic operations of
 * BasicRepository. Through @ImplementedBy, Guice binds it to ControleValidadeProdutoRepositoryImpl
 * when no explicit binding exists.
 */
package br.com.velvonor.ecf.dominio.modelo.produto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ControleValidadeProdutoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(ControleValidadeProdutoRepositoryImpl.class)
public interface ControleValidadeProdutoRepository extends BasicRepository<ControleValidadeProduto> {

    List<ControleValidadeProduto> retornaValidadesByProduto(Produto produto);

    List<ControleValidadeProduto> findVencimentoProdutoPorData(final Produto produto, final Date data);

    List<ControleValidadeProduto> findByNotaEntrada(NotaFiscalEntrada notaEntrada);

    /**
     * Unlike the other lookups here, this one yields a single record, not a list.
     */
    ControleValidadeProduto retornaDataValidadeMaisProximaByProduto(Produto produto);

}
