/*
 * Repository for ItemPedido that Guice binds to ItemPedidoRepositoryImpl by default, adding a
 * lookup of the item tied to a given VendasOrigem.
 */
package br.com.velvonor.ecf.dominio.modelo.pedido;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ItemPedidoRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(ItemPedidoRepositoryImpl.class)
public interface ItemPedidoRepository extends BasicRepository<ItemPedido> {

  ItemPedido getItemPedidoByFaturaItem(VendasOrigem faturaItem);
}
