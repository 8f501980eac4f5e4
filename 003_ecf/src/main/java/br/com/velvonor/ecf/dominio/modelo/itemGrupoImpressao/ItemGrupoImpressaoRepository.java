/*
 * Guice binds this repository to ItemGrupoImpressaoRepositoryImpl unless another binding exists;
 * beyond BasicRepository, it adds a lookup of the group links for one product.
 */
package br.com.velvonor.ecf.dominio.modelo.itemGrupoImpressao;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ItemGrupoImpressaoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(ItemGrupoImpressaoRepositoryImpl.class)
public interface ItemGrupoImpressaoRepository extends BasicRepository<ItemGrupoImpressao> {

	public List<ItemGrupoImpressao> findItemGrupoImpressaoByProduto(Produto produto);
}
