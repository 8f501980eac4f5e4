/*
 * Handles ItemOrdemServico entities: saveOrUpdate, delete and isDirty act on one held item that is
 * set through setOrdemServico, while salvar(item) persists any given item. Besides find and
 * findAll, it exposes two repository queries: whether an item has already been invoiced, and which
 * item backs a given VendasOrigem entry.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.ordemServico.ItemOrdemServico;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ItemOrdemServicoRepository;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;

import java.util.List;

public class ItemOrdemServicoService extends VelvonorService<ItemOrdemServico> {
	
	/**
	 * The field shares its type's name. In salvar and setOrdemServico the parameter shadows it, so
	 * only this.ItemOrdemServico reaches the field there.
	 */
	private ItemOrdemServico ItemOrdemServico;
	
	@Override
	protected ItemOrdemServicoRepository getRepository() {
		return getInjector().getInstance(ItemOrdemServicoRepository.class);
	}

	public void saveOrUpdate() {
		getRepository().saveOrUpdate(ItemOrdemServico);
	}

	public void salvar(ItemOrdemServico ItemOrdemServico) {
		getRepository().saveOrUpdate(ItemOrdemServico);
	}
	
	public void delete() {
		getRepository().delete(ItemOrdemServico);
	}
	
	public ItemOrdemServico find(Long id){
		return getRepository().find(id);
	}
	
	public List<ItemOrdemServico> findAll(){
		return getRepository().findAll();
	}
	
	public ItemOrdemServico getOrdemServico() {
		return ItemOrdemServico;
	}
	
	public void setOrdemServico(ItemOrdemServico ItemOrdemServico) {
		this.ItemOrdemServico = ItemOrdemServico;
	}
	
	/**
	 * The repository decides what counts as already invoiced.
	 */
	public boolean isItemJaFaturado(ItemOrdemServico item){
		return getRepository().isItemJaFaturado(item);
	}
	
	@Override
	public boolean isDirty() {
		return isDirtyObject(ItemOrdemServico);
	}
	
	public ItemOrdemServico getItemOrdemByFaturaItem(VendasOrigem faturaItem){
		return getRepository().getItemOrdemByFaturaItem(faturaItem);
	}
}
