/*
 * Handles ItemServicoList entities and backs an autocomplete: findAutoComplete returns the
 * suggestion strings, and containItemInAutoComplete asks the repository whether a given name is
 * present. Both constructors set the held item, the no-argument one to a new ItemServicoList.
 * salvar, remove and isDirty therefore see null only if a constructor or the setter passes it.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.cte.ItemServicoList;
import br.com.velvonor.ecf.dominio.modelo.cte.ItemServicoListRepository;

import java.util.List;

public class ItemServicoListService extends VelvonorService<ItemServicoList> {
	
	private ItemServicoList itemServicoSugestao;
	
	public void salvar(){
		getRepository().saveOrUpdate(itemServicoSugestao);
	}
	
	public List<ItemServicoList> findAll(){
		return getRepository().findAll();
	}
	
	public ItemServicoList find(Long id){
		return getRepository().find(id);
	}
	
	public void remove(){
		getRepository().delete(itemServicoSugestao);
	}
	
	@Override
	protected ItemServicoListRepository getRepository() {
		return getInjector().getInstance(ItemServicoListRepository.class);
	}
	
	@Override
	public boolean isDirty() {
		return isDirtyObject(itemServicoSugestao);
	}
	
	public ItemServicoListService(ItemServicoList itemServico) {
		this.itemServicoSugestao = itemServico;
	}
	
	/**
	 * Starts with a new unsaved item, so the held item is not null after default construction.
	 */
	public ItemServicoListService() {
		this.itemServicoSugestao = new ItemServicoList();
	}

	public ItemServicoList getItemServicoSugestao() {
		return itemServicoSugestao;
	}

	public void setItemServicoSugestao(ItemServicoList intemServico) {
		this.itemServicoSugestao = intemServico;
	}
	
	public String[] findAutoComplete() {
		return getRepository().findAutoComplete();
	}
	
	public boolean containItemInAutoComplete(String nomeComponente) {
		return getRepository().containItemInAutoComplete(nomeComponente);
	}
}
