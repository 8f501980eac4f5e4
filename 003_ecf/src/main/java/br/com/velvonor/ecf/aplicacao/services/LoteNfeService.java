/*
 * Holds one LoteNfe for saveOrUpdate and isDirty and forwards lookups by id and by receipt number
 * to LoteNfeRepository, which is fetched from InjectorHelper on every call.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.LoteNfe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.LoteNfeRepository;

import java.util.List;

public class LoteNfeService extends VelvonorService<LoteNfe> {
    
    private LoteNfe lote;
    
    public LoteNfe getLote () {
        return lote;
    }
    
    /**
     * Returns this so a caller can chain setLote(l).saveOrUpdate(); the field stays set after
     * saving, and isDirty checks that same object.
     */
    public LoteNfeService setLote (LoteNfe lote) {
        this.lote = lote;
        return this;
    }
    
    @Override
    protected LoteNfeRepository getRepository () {
        return InjectorHelper.getInjector().getInstance(LoteNfeRepository.class);
    }
    
    public List<LoteNfe> findAll () {
        return getRepository().findAll();
    }

    public LoteNfe find (Long idLote) {
        return getRepository().find(idLote);
    }

    public void saveOrUpdate () {
        getRepository().saveOrUpdate(lote);
    }

    public LoteNfe findByNumeroRecibo (String numeroRecibo) {
        return getRepository().findByNumeroRecibo(numeroRecibo);
    }
    
    @Override
    public boolean isDirty () {
        return isDirtyObject(lote);
    }

}
