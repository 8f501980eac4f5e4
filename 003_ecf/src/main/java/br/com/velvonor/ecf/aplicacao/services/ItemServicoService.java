/*
 * Handles ItemServico entities, holding one current item for salvar, remove and isDirty, with the
 * repository fetched from the injector on each use. Both constructors set that item, the default
 * one to a new ItemServico, and getIntemServico and setIntemServico read and replace it.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.cte.ItemServico;
import br.com.velvonor.ecf.dominio.modelo.cte.ItemServicoRepository;

import java.util.List;

public class ItemServicoService extends VelvonorService<ItemServico> {
	
	private ItemServico itemServico;
	
	public void salvar(){
		getRepository().saveOrUpdate(itemServico);
	}
	
	public List<ItemServico> findAll(){
		return getRepository().findAll();
	}
	
	public ItemServico find(Long id){
		return getRepository().find(id);
	}
	
	public void remove(){
		getRepository().delete(itemServico);
	}
	
	@Override
	protected ItemServicoRepository getRepository() {
		return getInjector().getInstance(ItemServicoRepository.class);
	}
	
	@Override
	public boolean isDirty() {
		return isDirtyObject(itemServico);
	}
	
	public ItemServicoService(ItemServico itemServico) {
		this.itemServico = itemServico;
	}
	
	/**
	 * Default construction starts from a new unsaved item instead of null.
	 */
	public ItemServicoService() {
		this.itemServico = new ItemServico();
	}

	public ItemServico getIntemServico() {
		return itemServico;
	}

	public void setIntemServico(ItemServico intemServico) {
		this.itemServico = intemServico;
	}

}
