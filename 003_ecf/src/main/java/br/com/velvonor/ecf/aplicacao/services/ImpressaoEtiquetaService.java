/*
 * Saves and deletes the label-printing preference through the model held by the base service
 * (getModel), not a field of its own. So getImpressaoEtiqueta, salvar, remover and isDirty all act
 * on the same object.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.preferencia.ImpressaoEtiqueta;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ImpressaoEtiquetaRepository;

import java.util.List;

public class ImpressaoEtiquetaService extends VelvonorService<ImpressaoEtiqueta> {

    @Override
    protected ImpressaoEtiquetaRepository getRepository() {
        return getInjector().getInstance(ImpressaoEtiquetaRepository.class);
    }

    public ImpressaoEtiqueta getImpressaoEtiqueta() {
        return getModel();
    }

    public List<ImpressaoEtiqueta> findAll() {
        return getRepository().findAll();
    }

    /**
     * Persists whatever getModel returns at call time.
     */
    public void salvar() {
        getRepository().saveOrUpdate(getModel());
    }

    public void remover() {
        getRepository().delete(getModel());
    }

    @Override
    public boolean isDirty() {
        return isDirtyObject(getModel());
    }
}
