/*
 * Holds one waterway modal record for manifests, set through setModalAquaviario. salvar, remover
 * and isDirty act on that instance through a ModalAquaviarioRepository fetched from the injector
 * on every call. findAll returns all stored records without using the field.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal.ModalAquaviario;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal.ModalAquaviarioRepository;

import java.util.List;

@SuppressWarnings("unchecked")
public class ModalAquaviarioService extends VelvonorService<ModalAquaviario> {

	private ModalAquaviario modalAquaviario;

	@Override
	protected ModalAquaviarioRepository getRepository() {
		return getInjector().getInstance(ModalAquaviarioRepository.class);
	}

	public ModalAquaviario getModalAquaviario() {
		return modalAquaviario;
	}

	public void setModalAquaviario(ModalAquaviario modal) {
		this.modalAquaviario = modal;
	}

	public List<ModalAquaviario> findAll() {
		return getRepository().findAll();
	}

	public void salvar() {
		getRepository().saveOrUpdate(modalAquaviario);
	}

	public void remover() {
		getRepository().delete(modalAquaviario);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(modalAquaviario);
	}

}
