/*
 * Follows the same pattern as the other seal services. setLacresUnidadeCarga stores the object,
 * salvar and remover pass it to the repository fetched from the injector, and isDirty tests it.
 * findAll ignores it.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.LacresUnidadeCarga;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.LacresUnidadeCargaRepository;

import java.util.List;

public class LacresUnidadeCargaService extends VelvonorService<LacresUnidadeCarga> {

	/**
	 * Starts null, so the setter must run before salvar, remover or isDirty.
	 */
	private LacresUnidadeCarga lacresUnidadeCarga;

	@Override
	protected LacresUnidadeCargaRepository getRepository() {
		return this.getInjector().getInstance(LacresUnidadeCargaRepository.class);
	}

	public LacresUnidadeCarga getLacresUnidadeCarga() {
		return lacresUnidadeCarga;
	}

	public void setLacresUnidadeCarga(LacresUnidadeCarga lacresUnidadeCarga) {
		this.lacresUnidadeCarga = lacresUnidadeCarga;
	}

	public List<LacresUnidadeCarga> findAll() {
		return getRepository().findAll();
	}

	public void salvar() {
		getRepository().saveOrUpdate(lacresUnidadeCarga);
	}

	public void remover() {
		getRepository().delete(lacresUnidadeCarga);
	}

	@Override
	public boolean isDirty() {
		return this.isDirtyObject(this.lacresUnidadeCarga);
	}

}
