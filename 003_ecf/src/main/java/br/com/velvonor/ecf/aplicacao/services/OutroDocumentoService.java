/*
 * Service holding one OutroDocumento that salvar, remove and isDirty act on, with find and findAll
 * delegated to the repository taken from the injector.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.cte.OutroDocumento;
import br.com.velvonor.ecf.dominio.modelo.cte.OutroDocumentoRepository;

import java.util.List;

/**
 * Classe de serviço do outro documento em relação ao cte, nota fiscal servico
 * ou nf
 * 
 */
public class OutroDocumentoService extends VelvonorService<OutroDocumento> {

    /**
     * Set to a new empty document by the no-argument constructor. The other constructor and the
     * setter can replace it with any value, including null.
     */
    private OutroDocumento outroDocumento;

    public void salvar() {
	getRepository().saveOrUpdate(outroDocumento);
    }

    public List<OutroDocumento> findAll() {
	return getRepository().findAll();
    }

    public OutroDocumento find(final Long id) {
	return getRepository().find(id);
    }

    public void remove() {
	getRepository().delete(outroDocumento);
    }

    @Override
    protected OutroDocumentoRepository getRepository() {
	return getInjector().getInstance(OutroDocumentoRepository.class);
    }

    @Override
    public boolean isDirty() {
	return isDirtyObject(outroDocumento);
    }

    /**
     * Wraps a document supplied by the caller instead of creating a fresh one.
     */
    public OutroDocumentoService(final OutroDocumento outroDocumento) {
	this.outroDocumento = outroDocumento;
    }

    public OutroDocumentoService() {
	outroDocumento = new OutroDocumento();
    }

    public OutroDocumento getOutroDocumento() {
	return outroDocumento;
    }

    public void setOutroDocumento(final OutroDocumento outroDocumento) {
	this.outroDocumento = outroDocumento;
    }
}
