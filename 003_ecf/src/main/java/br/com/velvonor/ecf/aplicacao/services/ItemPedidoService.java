/*
 * Handles ItemPedido entities: saveOrUpdate, delete and isDirty act on the held item, and
 * salvar(item) persists a given one. Lookups, including finding the item behind a VendasOrigem
 * entry, are delegated to a repository taken from the injector on each call.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedidoRepository;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;

import java.util.List;

public class ItemPedidoService extends VelvonorService<ItemPedido> {

	private ItemPedido itemPedido;

	@Override
	protected ItemPedidoRepository getRepository() {
		return getInjector().getInstance(ItemPedidoRepository.class);
	}

	public void saveOrUpdate() {
		getRepository().saveOrUpdate(itemPedido);
	}

	public void salvar(ItemPedido itemPedido) {
		getRepository().saveOrUpdate(itemPedido);
	}

	public void delete() {
		getRepository().delete(itemPedido);
	}

	public ItemPedido find(Long id) {
		return getRepository().find(id);
	}

	public List<ItemPedido> findAll() {
		return getRepository().findAll();
	}
	
	/**
	 * Delegates to getItemPedidoByFaturaItem on the repository, which holds the matching rule.
	 */
	public ItemPedido getItemOrdemByFaturaItem(VendasOrigem faturaItem){
		return getRepository().getItemPedidoByFaturaItem(faturaItem);
	}
	
	@Override
	public boolean isDirty() {
		return isDirtyObject(itemPedido);
	}

}
