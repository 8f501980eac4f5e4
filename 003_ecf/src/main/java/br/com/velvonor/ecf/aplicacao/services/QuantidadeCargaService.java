package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.cte.QuantidadeCarga;
import br.com.velvonor.ecf.dominio.modelo.cte.QuantidadeCargaRepository;

import java.util.List;

/**
 * Service bound to one QuantidadeCarga that salvar, remove and isDirty act on.
 */
public class QuantidadeCargaService extends VelvonorService<QuantidadeCarga> {

	// Atributos
	private QuantidadeCarga quantidadeCarga;

	// Métodos
	/**
	 * Método usado para persistir o objeto
	 */
	public void salvar() {
		getRepository().saveOrUpdate(quantidadeCarga);
	}

	/**
	 * Método usado para buscar todos os objetos persistidos
	 * 
	 * @return
	 */
	public List<QuantidadeCarga> findAll() {
		return getRepository().findAll();
	}

	/**
	 * Método usado para buscar o objeto pelo id
	 * 
	 * @param id
	 * @return
	 */
	public QuantidadeCarga find(final Long id) {
		return getRepository().find(id);
	}

	/**
	 * Método usado para remover o objeto
	 */
	public void remove() {
		getRepository().delete(quantidadeCarga);
	}

	// Getters e setters

	@Override
	protected QuantidadeCargaRepository getRepository() {
		return getInjector().getInstance(QuantidadeCargaRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(quantidadeCarga);
	}

	// Construtores
	public QuantidadeCargaService(final QuantidadeCarga quantidadeCarga) {
		this.quantidadeCarga = quantidadeCarga;
	}

	/**
	 * Starts with a new, empty QuantidadeCarga so salvar and isDirty have an object to act on.
	 */
	public QuantidadeCargaService() {
		this.quantidadeCarga = new QuantidadeCarga();
	}
	
	// Getters and Setters

	/**
	 * @return the quantidadeCarga
	 */
	public QuantidadeCarga getQuantidadeCarga() {
		return quantidadeCarga;
	}

	/**
	 * @param quantidadeCarga
	 *            the quantidadeCarga to set
	 */
	public void setQuantidadeCarga(QuantidadeCarga quantidadeCarga) {
		this.quantidadeCarga = quantidadeCarga;
	}

}
