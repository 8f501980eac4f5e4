/*
 * Handles ItemNotaFiscalServico entities, keeping one current item for salvar(), remover and
 * isDirty. salvar(item) persists some other item without replacing the held one. Every method
 * delegates to a repository fetched from the injector on each call.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.ItemNotaFiscalServicoRepository;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.ItemNotaFiscalServico;

import java.util.List;

public class ItemNotaFiscalServicoService extends VelvonorService<ItemNotaFiscalServico> {

	/**
	 * The current item is set through setItemNotaFiscalServico and stays null until then.
	 */
	private ItemNotaFiscalServico itemNotaFiscalServico;
	
	@Override
	protected ItemNotaFiscalServicoRepository getRepository() {
		return getInjector().getInstance(ItemNotaFiscalServicoRepository.class);
	}
	
	public ItemNotaFiscalServico getItemNotaFiscalServico() {
		return itemNotaFiscalServico;
	}
	
	public void setItemNotaFiscalServico(ItemNotaFiscalServico itemNotaFiscalServico) {
		this.itemNotaFiscalServico = itemNotaFiscalServico;
	}
	
	public List<ItemNotaFiscalServico> findAll(){
		return getRepository().findAll();
	}
	
	public ItemNotaFiscalServico find(Long id){
		return getRepository().find(id);
	}
	
	public void salvar(){
		getRepository().saveOrUpdate(itemNotaFiscalServico);
	}
	
	/**
	 * Saves only the argument; the held item is neither used nor replaced.
	 */
	public void salvar(ItemNotaFiscalServico ItemNotaFiscalServico){
		getRepository().saveOrUpdate(ItemNotaFiscalServico);
	}
	
	public void remover(){
		getRepository().delete(itemNotaFiscalServico);
	}
	
	@Override
	public boolean isDirty() {
		return isDirtyObject(itemNotaFiscalServico);
	}

	


}
