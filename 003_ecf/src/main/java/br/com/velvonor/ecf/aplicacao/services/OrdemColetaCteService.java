/*
 * CRUD service for collection orders on a CT-e. One held OrdemColetaCte is saved with salvar(),
 * deleted with remove() and dirty-checked, while find and findAll read through an
 * OrdemColetaCteRepository from the inherited injector.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.cte.modal.OrdemColetaCte;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.OrdemColetaCteRepository;

import java.util.List;

public class OrdemColetaCteService extends VelvonorService<OrdemColetaCte> {
    
    private OrdemColetaCte ordemColetaCte;
    
    public void salvar() {
        getRepository().saveOrUpdate(ordemColetaCte);
    }
    
    public List<OrdemColetaCte> findAll() {
        return getRepository().findAll();
    }
    
    public OrdemColetaCte find(Long id) {
        return getRepository().find(id);
    }
    
    public void remove() {
        getRepository().delete(ordemColetaCte);
    }
    
    @Override
    protected OrdemColetaCteRepository getRepository() {
        return getInjector().getInstance(OrdemColetaCteRepository.class);
    }
    
    @Override
    public boolean isDirty() {
        return isDirtyObject(ordemColetaCte);
    }
    
    /**
     * Wraps an existing order so that later salvar() or remove() calls act on it.
     */
    public OrdemColetaCteService(OrdemColetaCte ordemColetaCte) {
        this.ordemColetaCte = ordemColetaCte;
    }
    
    /**
     * Starts with a new empty order, so the held field is non-null unless null is passed in
     * through the other constructor or the setter.
     */
    public OrdemColetaCteService() {
        ordemColetaCte = new OrdemColetaCte();
    }
    
    public OrdemColetaCte getOrdemColetaCte() {
        return ordemColetaCte;
    }
    
    public void setOrdemColetaCte(OrdemColetaCte ordemColetaCte) {
        this.ordemColetaCte = ordemColetaCte;
    }
    
}
