/*
 * Keeps one current DocumentosFiscais record for saving, removing and the dirty check, and lists
 * all records through a repository taken from the injector on each call.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.DocumentosFiscais;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.DocumentosFiscaisRepository;

import java.util.List;

public class DocumentosFiscaisService extends VelvonorService<DocumentosFiscais> {

	/**
	 * Target of salvar(), remover() and isDirty(); the setter's parameter is named campoAdicional.
	 */
	private DocumentosFiscais documentosFiscaisManifesto;

	@Override
	protected DocumentosFiscaisRepository getRepository() {
		return this.getInjector().getInstance(DocumentosFiscaisRepository.class);
	}

	public DocumentosFiscais getDocumentosFiscaisManifesto () {
		return this.documentosFiscaisManifesto;
	}

	public void setDocumentosFiscaisManifesto (DocumentosFiscais campoAdicional) {
		this.documentosFiscaisManifesto = campoAdicional;
	}

	public List<DocumentosFiscais> findAll () {
		return this.getRepository().findAll();
	}

	public void salvar () {
		this.getRepository().saveOrUpdate(this.documentosFiscaisManifesto);
	}

	public void remover () {
		this.getRepository().delete(this.documentosFiscaisManifesto);
	}

	@Override
	public boolean isDirty() {
		return this.isDirtyObject(this.documentosFiscaisManifesto);
	}

}
