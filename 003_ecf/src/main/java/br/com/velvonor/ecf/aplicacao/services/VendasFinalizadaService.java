/*
 * Service for VendasFinalizada records that passes save and list calls to the repository taken
 * from the injector. It keeps a settable current record.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.vendasFinalizada.VendasFinalizada;
import br.com.velvonor.ecf.dominio.modelo.vendasFinalizada.VendasFinalizadaRepository;

import java.util.List;

public class VendasFinalizadaService extends VelvonorService<VendasFinalizada>{
	
	private VendasFinalizada vendasFinalizada;
	
	
	public VendasFinalizada getVendasFinalizada() {
		return vendasFinalizada;
	}

	public void setVendasFinalizada(VendasFinalizada VendasFinalizada) {
		this.vendasFinalizada = VendasFinalizada;
	}


	/**
	 * Returns the repository's findAll; no user or company value is passed from this method.
	 */
	public List<VendasFinalizada> findVendasFinalizadasUsuarioEmpresa(){
		return getRepository().findAll();
	}
	
	public void saveOrUpdate(VendasFinalizada VendasFinalizada) {
		getRepository().saveOrUpdate(VendasFinalizada);
	}

	
	/**
	 * This service always reports no unsaved changes, whatever the held record holds.
	 */
	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	protected BasicRepository<VendasFinalizada> getRepository() {
		return getInjector().getInstance(VendasFinalizadaRepository.class);
	}
}
