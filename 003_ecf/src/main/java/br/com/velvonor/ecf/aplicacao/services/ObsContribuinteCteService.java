/*
 * CRUD service for contributor observations on a CT-e, keeping one ObsContribuinteCte that salvar,
 * deletar and isDirty act on. The repository is fetched through InjectorHelper's static injector
 * rather than the inherited getInjector().
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.ObsContribuinteCte;
import br.com.velvonor.ecf.dominio.modelo.cte.ObsContribuinteCteRepository;

import java.util.List;

public class ObsContribuinteCteService extends VelvonorService<ObsContribuinteCte> {
    
    private ObsContribuinteCte obsContribuinteCte;
    
    public void salvar() {
        getRepository().saveOrUpdate(obsContribuinteCte);
    }
    
    public List<ObsContribuinteCte> findAll() {
        return getRepository().findAll();
    }
    
    public ObsContribuinteCte find(Long id) {
        return getRepository().find(id);
    }
    
    public void deletar() {
        getRepository().delete(obsContribuinteCte);
    }
    
    @Override
    protected ObsContribuinteCteRepository getRepository() {
        return InjectorHelper.getInjector().getInstance(ObsContribuinteCteRepository.class);
    }
    
    @Override
    public boolean isDirty() {
        return isDirtyObject(obsContribuinteCte);
    }
    
    /**
     * The no-argument constructor starts with a new empty observation, so the held field is never
     * null unless null is passed to the other constructor or to the setter.
     */
    public ObsContribuinteCteService() {
        obsContribuinteCte = new ObsContribuinteCte();
    }
    
    /**
     * Wraps an existing observation, e.g. one chosen from findAll, for editing or deletion.
     */
    public ObsContribuinteCteService(ObsContribuinteCte obsContribuinteCte) {
        this.obsContribuinteCte = obsContribuinteCte;
    }
    
    public ObsContribuinteCte getObsContribuinteCte() {
        return obsContribuinteCte;
    }
    
    public void setObsContribuinteCte(ObsContribuinteCte obsContribuinteCte) {
        this.obsContribuinteCte = obsContribuinteCte;
    }
    
}
