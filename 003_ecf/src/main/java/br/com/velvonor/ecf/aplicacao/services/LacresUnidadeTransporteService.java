/*
 * Stores one LacresUnidadeTransporte and forwards it to the repository on salvar and remover,
 * fetching the repository from the injector on each call. isDirty tests the stored object, and
 * findAll returns every record whatever is stored.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.LacresUnidadeTransporte;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.LacresUnidadeTransporteRepository;

import java.util.List;

public class LacresUnidadeTransporteService extends VelvonorService<LacresUnidadeTransporte> {

	/**
	 * Null until setLacresUnidadeTransporte is called; the setter replaces the reference without
	 * saving anything.
	 */
	private LacresUnidadeTransporte lacresUnidadeTransporte;

	@Override
	protected LacresUnidadeTransporteRepository getRepository() {
		return this.getInjector().getInstance(LacresUnidadeTransporteRepository.class);
	}

	public LacresUnidadeTransporte getLacresUnidadeTransporte() {
		return this.lacresUnidadeTransporte;
	}

	public void setLacresUnidadeTransporte(LacresUnidadeTransporte campoAdicional) {
		this.lacresUnidadeTransporte = campoAdicional;
	}

	public List<LacresUnidadeTransporte> findAll() {
		return getRepository().findAll();
	}

	public void salvar() {
		getRepository().saveOrUpdate(lacresUnidadeTransporte);
	}

	public void remover() {
		getRepository().delete(lacresUnidadeTransporte);
	}

	@Override
	public boolean isDirty() {
		return this.isDirtyObject(this.lacresUnidadeTransporte);
	}

}
