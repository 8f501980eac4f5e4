/*
 * Lookup contract for product tax parameters, on top of the shared BasicRepository operations: an
 * existence check and a fetch by product, plus a fetch narrowed by product, CFOP and state.
 */
package br.com.velvonor.ecf.dominio.modelo.produto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ParametroProdutoRepositoryImpl;

import com.google.inject.ImplementedBy;

/**
 * Guice uses ParametroProdutoRepositoryImpl for this interface whenever no explicit binding is
 * configured.
 */
@ImplementedBy(ParametroProdutoRepositoryImpl.class)
public interface ParametroProdutoRepository extends BasicRepository<ParametroProduto> {

	public boolean isExisteParametroproduto(Produto produto);

	public ParametroProduto getParametroByProduto(Produto p);

	public ParametroProduto getParametroByProdutoCfopUf(Produto p, CFOP cfop, Estado estado);
}
