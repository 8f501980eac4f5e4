/*
 * Lists TipoItem records and looks one up by code through a TipoItemRepository. It also reports
 * whether the held TipoItem is dirty. It offers no save or delete.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItemRepository;

import java.util.List;

public class TipoItemService extends VelvonorService<TipoItem>{

	private TipoItem tipoItem;
	
	public TipoItem getTipoItem() {
		return tipoItem;
	}
	public void setTipoItem(TipoItem tipoItem) {
		this.tipoItem = tipoItem;
	}
	
	@Override
	protected TipoItemRepository getRepository() {
		// Gets the injector from InjectorHelper directly instead of through the getInjector call
		// that the other services use.
		return InjectorHelper.getInjector().getInstance(TipoItemRepository.class);
	}
	
	public List<TipoItem> findAll(){
		return getRepository().findAll();
	}
	
	public TipoItem findCodigo(String codigo) {
		return getRepository().findCodigo(codigo);
	}
	
	@Override
	public boolean isDirty() {
		return isDirtyObject(tipoItem);
	}
	
	
	
}
