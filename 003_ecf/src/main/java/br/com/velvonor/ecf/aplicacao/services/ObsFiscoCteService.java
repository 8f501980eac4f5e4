/*
 * CRUD service for tax-authority observations on a CT-e, built like the contributor version. One
 * held ObsFiscoCte is saved, removed and dirty-checked, and the repository comes from
 * InjectorHelper's static injector.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.ObsFiscoCte;
import br.com.velvonor.ecf.dominio.modelo.cte.ObsFiscoCteRepository;

import java.util.List;

public class ObsFiscoCteService extends VelvonorService<ObsFiscoCte> {
    
    private ObsFiscoCte obsFiscoCte;
    
    public void salvar() {
        getRepository().saveOrUpdate(obsFiscoCte);
    }
    
    public List<ObsFiscoCte> findAll() {
        return getRepository().findAll();
    }
    
    public ObsFiscoCte find(Long id) {
        return getRepository().find(id);
    }
    
    public void remove() {
        getRepository().delete(obsFiscoCte);
    }
    
    @Override
    protected ObsFiscoCteRepository getRepository() {
        return InjectorHelper.getInjector().getInstance(ObsFiscoCteRepository.class);
    }
    
    @Override
    public boolean isDirty() {
        return isDirtyObject(obsFiscoCte);
    }
    
    /**
     * Wraps an existing observation so that remove() and salvar() act on it.
     */
    public ObsFiscoCteService(ObsFiscoCte obsFiscoCte) {
        this.obsFiscoCte = obsFiscoCte;
    }
    
    /**
     * Supplies a new empty ObsFiscoCte, so salvar() on a fresh service passes a blank observation
     * to saveOrUpdate.
     */
    public ObsFiscoCteService() {
        obsFiscoCte = new ObsFiscoCte();
    }
    
    public ObsFiscoCte getObsFiscoCte() {
        return obsFiscoCte;
    }
    
    public void setObsFiscoCte(ObsFiscoCte obsFiscoCte) {
        this.obsFiscoCte = obsFiscoCte;
    }
    
}
