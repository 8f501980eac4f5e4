package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.SeguroMdfe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.SeguroMdfeRepository;

import java.util.List;

/**
 * Service que controla a classe SeguroMdfe
 * 
 */
public class SeguroMdfeService extends VelvonorService<SeguroMdfe> {

	// Atributos
	protected SeguroMdfe seguro;

	/**
	 * Método que salva o seguro no banco de dados
	 */
	public void salvar() {
		getRepository().saveOrUpdate(seguro);
	}

	/**
	 * Método que deleta o seguro do banco de dados
	 */
	public void remove() {
		getRepository().delete(seguro);
	}

	// Métodos

	/**
	 * Método que retorna a lista de todos os seguros do sistema
	 * 
	 * @return List<SeguroMdfe>
	 */
	public List<SeguroMdfe> findAll() {
		return getRepository().findAll();
	}

	/**
	 * Método que retorna um seguro através do seu ID
	 * 
	 * @param id
	 * @return SeguroMdfe
	 */
	public SeguroMdfe find(final Long id) {
		return getRepository().find(id);
	}

	// Getters e setters

	public SeguroMdfe getSeguro() {
		return seguro;
	}

	public void setSeguro(SeguroMdfe seguro) {
		this.seguro = seguro;
	}

	@Override
	protected SeguroMdfeRepository getRepository() {
		// Gets the repository from InjectorHelper's injector instead of the inherited getInjector.
		return InjectorHelper.getInjector().getInstance(SeguroMdfeRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(seguro);
	}
}
