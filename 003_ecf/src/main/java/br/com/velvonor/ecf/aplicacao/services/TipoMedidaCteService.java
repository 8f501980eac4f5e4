/*
 * Holds one TipoMedidaCte and forwards saving, deleting, lookups and autocomplete queries to a
 * TipoMedidaCteRepository from the injector. The no-argument constructor creates an empty object,
 * so salvar, remove and isDirty have a target without a prior setter call.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.cte.TipoMedidaCte;
import br.com.velvonor.ecf.dominio.modelo.cte.TipoMedidaCteRepository;

import java.util.List;

public class TipoMedidaCteService extends VelvonorService<TipoMedidaCte>{

	private TipoMedidaCte tipoMedida;
	
	public void salvar() {
		getRepository().saveOrUpdate(tipoMedida);
	}
	
	
	public List<TipoMedidaCte> findAll(){
		return getRepository().findAll();
	}
	
	public TipoMedidaCte find(Long id) {
		return getRepository().find(id);
		
	}
	
	public void remove() {
		getRepository().delete(tipoMedida);
	}

	@Override
	protected TipoMedidaCteRepository getRepository() {
		return getInjector().getInstance(TipoMedidaCteRepository.class);
	}


	@Override
	public boolean isDirty() {
		return isDirtyObject(tipoMedida);
	}
	
	public TipoMedidaCteService(TipoMedidaCte tipoMedida) {
		// Stores the given object as is, so passing null leaves the field null until setTipoMedida
		// runs.
		this.tipoMedida = tipoMedida;
	}
	
	public TipoMedidaCteService() {
		this.tipoMedida = new TipoMedidaCte();
	}

	public TipoMedidaCte getTipoMedida() {
		return tipoMedida;
	}

	public void setTipoMedida(TipoMedidaCte tipoMedida) {
		this.tipoMedida = tipoMedida;
	}


	public String[] findAutoComplete() {
		return getRepository().findAutoComplete();
	}
	
	public boolean containTipoInAutoComplete(String tipoMedida) {
		// The parameter is a text value and is separate from the held field of the same name.
		return getRepository().containTipoInAutoComplete(tipoMedida);
	}
	
}
