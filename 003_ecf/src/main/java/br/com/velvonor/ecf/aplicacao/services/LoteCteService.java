/*
 * Holds one LoteCte for salvar and isDirty and passes lookups by id and by receipt number to
 * LoteCteRepository, which is fetched from InjectorHelper on each call.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.LoteCte;
import br.com.velvonor.ecf.dominio.modelo.cte.LoteCteRepository;

import java.util.List;

public class LoteCteService extends VelvonorService<LoteCte> {
    
    private LoteCte lote;
    
    public LoteCte getLote () {
        return lote;
    }
    
    /**
     * Returns this so the lot can be set and saved in one chain, as in setLote(l).salvar(); the
     * field stays set afterwards.
     */
    public LoteCteService setLote (LoteCte lote) {
        this.lote = lote;
        return this;
    }
    
    public List<LoteCte> findAll () {
        return getRepository().findAll();
    }

    public LoteCte find (Long idLote) {
        return getRepository().find(idLote);
    }

    public void salvar () {
        getRepository().saveOrUpdate(lote);
    }
    
    public LoteCte findByNumeroRecibo(String recibo) {
        return getRepository().findByNumeroRecibo(recibo);
    }

    @Override
    protected LoteCteRepository getRepository () {
        return InjectorHelper.getInjector().getInstance(LoteCteRepository.class);
    }

    @Override
    public boolean isDirty () {
        return isDirtyObject(lote);
    }
}
