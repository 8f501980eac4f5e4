/*
 * Holds one rail modal record for manifests, set through setModalFerroviario. salvar, remover and
 * isDirty act on that instance through a ModalFerroviarioRepository fetched from the injector on
 * every call. findAll returns all stored records without using the field.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal.ModalFerroviario;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal.ModalFerroviarioRepository;

import java.util.List;

public class ModalFerroviarioService extends VelvonorService<ModalFerroviario> {

	private ModalFerroviario modalFerroviario;

	@Override
	protected ModalFerroviarioRepository getRepository() {
		return getInjector().getInstance(ModalFerroviarioRepository.class);
	}

	public ModalFerroviario getModalFerroviario() {
		return modalFerroviario;
	}

	public void setModalFerroviario(ModalFerroviario modal) {
		this.modalFerroviario = modal;
	}

	public List<ModalFerroviario> findAll() {
		return getRepository().findAll();
	}

	public void salvar() {
		getRepository().saveOrUpdate(modalFerroviario);
	}

	public void remover() {
		getRepository().delete(modalFerroviario);
	}
	
	@Override
	public boolean isDirty() {
		return isDirtyObject(modalFerroviario);
	}
	
}
