/*
 * Persists ItemAuxiliarServico entities through a repository fetched from the injector, keeping
 * one current item that salvar(), remover and isDirty act on. The overload salvar(item) saves a
 * given item and leaves the held one unchanged.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.auxServico.ItemAuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.auxServico.ItemAuxiliarServicoRepository;

import java.util.List;

public class ItemAuxiliarServicoService extends VelvonorService<ItemAuxiliarServico> {

	/**
	 * The current item stays null until setItemAuxiliarServico is called.
	 */
	private ItemAuxiliarServico itemAuxiliarServico;
	
	@Override
	protected ItemAuxiliarServicoRepository getRepository() {
		return getInjector().getInstance(ItemAuxiliarServicoRepository.class);
	}
	
	public ItemAuxiliarServico getItemAuxiliarServico() {
		return itemAuxiliarServico;
	}
	
	public void setItemAuxiliarServico(ItemAuxiliarServico itemNotaFiscalServico) {
		this.itemAuxiliarServico = itemNotaFiscalServico;
	}
	
	public List<ItemAuxiliarServico> findAll(){
		return getRepository().findAll();
	}
	
	public ItemAuxiliarServico find(Long id){
		return getRepository().find(id);
	}
	
	public void salvar(){
		getRepository().saveOrUpdate(itemAuxiliarServico);
	}
	
	/**
	 * Saves only the argument; the held item is neither used nor replaced.
	 */
	public void salvar(ItemAuxiliarServico ItemAuxiliarServico){
		getRepository().saveOrUpdate(ItemAuxiliarServico);
	}
	
	public void remover(){
		getRepository().delete(itemAuxiliarServico);
	}
	
	@Override
	public boolean isDirty() {
		return isDirtyObject(itemAuxiliarServico);
	}

	


}
