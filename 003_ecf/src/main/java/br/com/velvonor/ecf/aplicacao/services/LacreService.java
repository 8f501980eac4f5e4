/*
 * Keeps one Lacre in a field and forwards its save, its delete and the dirty check to the
 * repository, which is fetched from the injector on each call; find and findAll read straight from
 * the repository.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.cte.modal.Lacre;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.LacreRepository;

import java.util.List;

public class LacreService extends VelvonorService<Lacre> {

	private Lacre lacre;

	public void salvar() {
		getRepository().saveOrUpdate(lacre);
	}

	public List<Lacre> findAll() {
		return getRepository().findAll();
	}

	public Lacre find(Long id) {
		return getRepository().find(id);
	}

	public void remove() {
		getRepository().delete(lacre);
	}

	@Override
	protected LacreRepository getRepository() {
		return this.getInjector().getInstance(LacreRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(this.lacre);
	}

	public LacreService(Lacre lacre) {
		super();
		this.lacre = lacre;
	}

	/**
	 * The no-argument form starts with a fresh Lacre, so a service built this way already has a
	 * seal to save before setLacre is used.
	 */
	public LacreService() {
		this.lacre = new Lacre();
	}

	public Lacre getLacre() {
		return lacre;
	}

	public void setLacre(Lacre lacre) {
		this.lacre = lacre;
	}

}
