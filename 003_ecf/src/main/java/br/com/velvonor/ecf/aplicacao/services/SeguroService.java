package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.Seguro;
import br.com.velvonor.ecf.dominio.modelo.cte.SeguroRepository;

import java.util.List;

/**
 * Service bound to one CT-e Seguro that salvar, remove and isDirty act on.
 */
public class SeguroService extends VelvonorService<Seguro> {

	// Atributos
	private Seguro seguro;

	// Métodos
	/**
	 * Método usado para persistir o objeto
	 */
	public void salvar() {
		getRepository().saveOrUpdate(seguro);
	}

	/**
	 * Método usado para buscar todos os objetos persistidos
	 * 
	 * @return
	 */
	public List<Seguro> findAll() {
		return getRepository().findAll();
	}

	/**
	 * Método usado para buscar o objeto pelo id
	 * 
	 * @param id
	 * @return
	 */
	public Seguro find(final Long id) {
		return getRepository().find(id);
	}

	/**
	 * Método usado para remover o objeto
	 */
	public void remove() {
		getRepository().delete(seguro);
	}

	@Override
	protected SeguroRepository getRepository() {
		// Gets the repository from InjectorHelper's injector, like SeguroMdfeService.
		return InjectorHelper.getInjector().getInstance(SeguroRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(seguro);
	}

	// Getters and Setters
	public Seguro getSeguro() {
		return seguro;
	}

	public void setSeguro(Seguro seguro) {
		this.seguro = seguro;
	}

	// Contrutores
	public SeguroService(final Seguro seguro) {
		this.seguro = seguro;
	}

	/**
	 * Starts with a new, empty Seguro so salvar and isDirty have an object to act on.
	 */
	public SeguroService() {
		this.seguro = new Seguro();
	}

}
