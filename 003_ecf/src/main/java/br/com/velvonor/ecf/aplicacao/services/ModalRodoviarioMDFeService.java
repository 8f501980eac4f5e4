/*
 * Holds one road modal record for manifests. salvar, remover and isDirty act on that record
 * through a ModalRodoviarioMDFeRepository fetched from the injector on each call.
 * createModalRodoviario builds new instances linked to a manifest.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal.ModalRodoviarioMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal.ModalRodoviarioMDFeRepository;

import java.util.List;

@SuppressWarnings("unchecked")
public class ModalRodoviarioMDFeService extends VelvonorService<ModalRodoviarioMDFe> {

	private ModalRodoviarioMDFe modalRodoviarioMDFe;

	@Override
	protected ModalRodoviarioMDFeRepository getRepository() {
		return getInjector().getInstance(ModalRodoviarioMDFeRepository.class);
	}

	public ModalRodoviarioMDFe getModalRodoviarioMDFe() {
		return modalRodoviarioMDFe;
	}

	public void setModalRodoviarioMDFe(ModalRodoviarioMDFe modal) {
		this.modalRodoviarioMDFe = modal;
	}

	public List<ModalRodoviarioMDFe> findAll() {
		return getRepository().findAll();
	}

	public void salvar() {
		getRepository().saveOrUpdate(modalRodoviarioMDFe);
	}

	public void remover() {
		getRepository().delete(modalRodoviarioMDFe);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(modalRodoviarioMDFe);
	}
	
	/**
	 * Builds a new, unsaved road modal linked to the given manifest. It is neither stored nor
	 * assigned to the field, so callers must pass it to setModalRodoviarioMDFe and then call
	 * salvar to persist it.
	 */
	public ModalRodoviarioMDFe createModalRodoviario(Manifesto manifesto) {
		ModalRodoviarioMDFe modalRodoviario = new ModalRodoviarioMDFe();
		modalRodoviario.setManifesto(manifesto);
		return modalRodoviario;
	}

}
