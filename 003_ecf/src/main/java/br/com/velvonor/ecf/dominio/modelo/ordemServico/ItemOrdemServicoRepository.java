/*
 * Extends BasicRepository for ItemOrdemServico with two lookups on its faturaItem link: finding
 * the item that owns a given VendasOrigem, and reporting through isItemJaFaturado. Guice binds it
 * to ItemOrdemServicoRepositoryImpl.
 */
package br.com.velvonor.ecf.dominio.modelo.ordemServico;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ItemOrdemServicoRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(ItemOrdemServicoRepositoryImpl.class)
public interface ItemOrdemServicoRepository extends BasicRepository<ItemOrdemServico> {

	ItemOrdemServico getItemOrdemByFaturaItem(VendasOrigem vendasOrigem);

	Boolean isItemJaFaturado(ItemOrdemServico itemOrdemServico);
}
