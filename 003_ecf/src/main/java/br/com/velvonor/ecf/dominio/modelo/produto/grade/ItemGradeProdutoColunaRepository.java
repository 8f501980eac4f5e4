/*
 * Declares cell queries on top of BasicRepository: listing the cells of a row, finding a cell by
 * code within a product, and reading the reserved stock quantity for one cell. Guice injects
 * ItemGradeProdutoColunaRepositoryImpl by default through @ImplementedBy.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.grade;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ItemGradeProdutoColunaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.math.BigDecimal;
import java.util.List;

@ImplementedBy(ItemGradeProdutoColunaRepositoryImpl.class)
public interface ItemGradeProdutoColunaRepository extends BasicRepository<ItemGradeProdutoColuna>
{

    public List<ItemGradeProdutoColuna> findAllItemGradeProdutoLinha(ItemGradeProdutoLinha itemGradeLinha);

    public ItemGradeProdutoColuna buscarItemCodigo(String codigo, Produto produto);
    
    public BigDecimal getQuantidadeEstoqueReservado(ItemGradeProdutoColuna coluna);
    
}
