/*
 * Holds one UnidadeCarga that salvar, remover and isDirty act on, and passes them and findAll to
 * UnidadeCargaRepository, taken from the injector on each call.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.UnidadeCarga;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.UnidadeCargaRepository;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.UnidadeTransporte;

import java.util.List;

public class UnidadeCargaService extends VelvonorService<UnidadeCarga> {

	private UnidadeCarga unidadeCarga;

	@Override
	protected UnidadeCargaRepository getRepository() {
		return getInjector().getInstance(UnidadeCargaRepository.class);
	}

	public UnidadeCarga getUnidadeCarga() {
		return unidadeCarga;
	}

	public void setUnidadeCarga(UnidadeCarga campoAdicional) {
		this.unidadeCarga = campoAdicional;
	}

	public List<UnidadeCarga> findAll() {
		return getRepository().findAll();
	}

	public void salvar() {
		getRepository().saveOrUpdate(unidadeCarga);
	}

	public void remover() {
		getRepository().delete(unidadeCarga);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(unidadeCarga);
	}

	/**
	 * Builds a new UnidadeCarga tied to the given transport unit. It is not stored in the held
	 * field, which the local variable shadows, and it is not saved, so the caller must set it and
	 * call salvar to persist it.
	 */
	public UnidadeCarga createUnidadeCarga(UnidadeTransporte unidadeTransporte) {
		UnidadeCarga unidadeCarga = new UnidadeCarga();
		unidadeCarga.setUnidadeTransporte(unidadeTransporte);
		return unidadeCarga;
	}

}
