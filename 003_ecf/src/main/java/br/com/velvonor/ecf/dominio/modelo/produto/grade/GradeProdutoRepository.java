/*
 * Declares queries for product grids on top of BasicRepository, including one narrowed to a single
 * Produto. Guice injects GradeProdutoRepositoryImpl by default through @ImplementedBy.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.grade;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.GradeProdutoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(GradeProdutoRepositoryImpl.class)
public interface GradeProdutoRepository extends BasicRepository<GradeProduto>
{

    public List<GradeProduto> findAllDesativadas();

    public List<GradeProduto> findAllDesativadasByProduto(Produto produto);

}
