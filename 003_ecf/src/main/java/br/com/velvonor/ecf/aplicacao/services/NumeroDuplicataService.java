/*
 * CRUD service for NumeroDuplicata records. The instance set through setNumeroDuplicata is what
 * saveOrUpdate(), delete() and isDirty work on, while find and findAll read through the
 * NumeroDuplicataRepository fetched from the injector.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.duplicata.NumeroDuplicata;
import br.com.velvonor.ecf.dominio.modelo.duplicata.NumeroDuplicataRepository;

import java.util.List;

public class NumeroDuplicataService extends VelvonorService<NumeroDuplicata> {
    
    /**
     * Starts null; unlike the CT-e observation services, there is no constructor that creates a
     * default instance.
     */
    private NumeroDuplicata numeroDuplicata;
    
    @Override
    protected NumeroDuplicataRepository getRepository() {
        return getInjector().getInstance(NumeroDuplicataRepository.class);
    }
    
    public NumeroDuplicata getNumeroDuplicata() {
        return numeroDuplicata;
    }
    
    public void setNumeroDuplicata(NumeroDuplicata numeroDuplicata) {
        this.numeroDuplicata = numeroDuplicata;
    }
    
    public NumeroDuplicata find(Long id) {
        return getRepository().find(id);
    }

    public List<NumeroDuplicata> findAll() {
        return getRepository().findAll();
    }

    public void saveOrUpdate() {
        getRepository().saveOrUpdate(this.numeroDuplicata);
    }

    public void delete() {
        getRepository().delete(this.numeroDuplicata);
    }

    @Override
    public boolean isDirty() {
        return isDirtyObject(this.numeroDuplicata);
    }
}
