/*
 * Keeps one current CampoAdicional and sends it to the repository, which is fetched from the
 * injector on every call. salvar, remover and isDirty all act on that held record, so
 * setCampoAdicional must be called before them. findAll and findDesativados pass straight through
 * to the repository.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.campoAdicional.CampoAdicional;
import br.com.velvonor.ecf.dominio.modelo.campoAdicional.CampoAdicionalRepository;

import java.util.List;

public class CampoAdicionalService extends VelvonorService<CampoAdicional> {

    /**
     * The record used by salvar, remover and isDirty. It stays null until setCampoAdicional is
     * called.
     */
    private CampoAdicional campoAdicional;

    @Override
    protected CampoAdicionalRepository getRepository() {
        return getInjector().getInstance(CampoAdicionalRepository.class);
    }

    public CampoAdicional getCampoAdicional() {
        return campoAdicional;
    }

    public void setCampoAdicional(CampoAdicional campoAdicional) {
        this.campoAdicional = campoAdicional;
    }
    
    public List<CampoAdicional> findAll() {
        return getRepository().findAll();
    }

    public void salvar() {
        getRepository().saveOrUpdate(campoAdicional);
    }

    public void remover() {
        getRepository().delete(campoAdicional);
    }

    public List<CampoAdicional> findDesativados() {
        return getRepository().findDesativados();
    }

    @Override
    public boolean isDirty() {
        return isDirtyObject(campoAdicional);
    }
}
