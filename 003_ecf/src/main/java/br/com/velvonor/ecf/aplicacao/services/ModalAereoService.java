/*
 * Holds one air modal record for manifests, set through setModalAereo. salvar, remover and isDirty
 * act on that instance through a ModalAereoRepository looked up from the injector on each call.
 * findAll lists every stored record.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal.ModalAereo;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal.ModalAereoRepository;

import java.util.List;

@SuppressWarnings("unchecked")
public class ModalAereoService extends VelvonorService<ModalAereo> {

	private ModalAereo modalAereo;

	@Override
	protected ModalAereoRepository getRepository() {
		return getInjector().getInstance(ModalAereoRepository.class);
	}

	public ModalAereo getModalAereo() {
		return modalAereo;
	}

	public void setModalAereo(ModalAereo modal) {
		this.modalAereo = modal;
	}

	public List<ModalAereo> findAll() {
		return getRepository().findAll();
	}

	public void salvar() {
		getRepository().saveOrUpdate(modalAereo);
	}

	public void remover() {
		getRepository().delete(modalAereo);
	}
	

	@Override
	public boolean isDirty() {
		return isDirtyObject(modalAereo);
	}

}
