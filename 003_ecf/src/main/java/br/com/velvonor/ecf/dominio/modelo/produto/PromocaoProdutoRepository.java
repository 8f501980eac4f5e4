/*
 * Persistence contract for PromocaoProduto, bound by Guice's @ImplementedBy to
 * PromocaoProdutoRepositoryImpl unless a module binds it otherwise. It lists promotions split by
 * the ativo flag and looks them up per Produto, either as one result or as lists.
 */
package br.com.velvonor.ecf.dominio.modelo.produto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.PromocaoProdutoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(PromocaoProdutoRepositoryImpl.class)
public interface PromocaoProdutoRepository extends BasicRepository<PromocaoProduto> {

	public List<PromocaoProduto> findAllAtivas();

	public List<PromocaoProduto> findAllInativas();

	public PromocaoProduto getPromocaoAtivoByProduto(Produto p);

	public List<PromocaoProduto> getListaPromocaoAtivoByProduto(Produto p);

	public List<PromocaoProduto> getListaPromocaoByProduto(Produto p);

	public List<PromocaoProduto> findPromocoesParaInativar();
}
