/*
 * Holds one LoteNfce for saveOrUpdate and isDirty and forwards queries to LoteNfceRepository,
 * fetched from InjectorHelper on each call. proximoNumeroLote derives the next lot number from the
 * last lot the repository reports.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.LoteNfce;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.LoteNfceRepository;

import java.util.List;

public class LoteNfceService extends VelvonorService<LoteNfce> {

    private LoteNfce lote;

    public LoteNfce getLote () {
        return lote;
    }

    /**
     * Returns this, so a caller can chain it with saveOrUpdate.
     */
    public LoteNfceService setLote (LoteNfce lote) {
        this.lote = lote;
        return this;
    }

    @Override
    protected LoteNfceRepository getRepository () {
        return InjectorHelper.getInjector().getInstance(LoteNfceRepository.class);
    }

    public List<LoteNfce> findAll () {
        return getRepository().findAll();
    }

    public LoteNfce find (Long idLote) {
        return getRepository().find(idLote);
    }

    public void saveOrUpdate () {
        getRepository().saveOrUpdate(lote);
    }

    public LoteNfce findByNumeroRecibo (String numeroRecibo) {
        return getRepository().findByNumeroRecibo(numeroRecibo);
    }
    
    public LoteNfce findByUltimoLote () {
        return getRepository().findByUltimoLote();
    }

    /**
     * Takes the id of the lot returned by findByUltimoLote as the last number: an id of 41 gives
     * 42, and with no lot found numbering starts at 1.
     */
    public Long proximoNumeroLote() {
        LoteNfce loteNfce = getRepository().findByUltimoLote();
        if(loteNfce != null) {
            return loteNfce.getId() + 1;
        }
        return 1L;
    }
    
    @Override
    public boolean isDirty () {
        return isDirtyObject(lote);
    }

}
