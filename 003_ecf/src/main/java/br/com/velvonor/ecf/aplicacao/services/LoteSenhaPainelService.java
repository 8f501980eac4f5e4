/*
 * Holds one LoteSenhaPainel for the no-argument saveOrUpdate and isDirty, and passes lookups to
 * LoteSenhaPainelRepository. fecharLoteAtual closes whatever lot the repository reports as open.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.senhaPainel.LoteSenhaPainel;
import br.com.velvonor.ecf.dominio.modelo.senhaPainel.LoteSenhaPainelRepository;

import java.util.Date;
import java.util.List;

public class LoteSenhaPainelService extends VelvonorService<LoteSenhaPainel> {

    protected LoteSenhaPainel lote;

    @Override
    protected LoteSenhaPainelRepository getRepository () {
        return getInjector().getInstance(LoteSenhaPainelRepository.class);
    }

    public void saveOrUpdate () {
        getRepository().saveOrUpdate(this.lote);
    }

    public void saveOrUpdate (LoteSenhaPainel l) {
        getRepository().saveOrUpdate(l);
    }

    public LoteSenhaPainel find (Long id) {
        return getRepository().find(id);
    }

    public LoteSenhaPainel findLoteAberto () {
        return getRepository().findLoteAberto();
    }
    
    public List<LoteSenhaPainel> findAll() {
        return getRepository().findAll();
    }

    public LoteSenhaPainel getLote () {
        return lote;
    }

    public void setLote (LoteSenhaPainel lote) {
        this.lote = lote;
    }

    /**
     * Marks the open lot as closed with the current time and saves it at once; does nothing when
     * no lot is open. It acts on the lot found by the repository, not on the held lot field.
     */
    public void fecharLoteAtual () {
        LoteSenhaPainel l = findLoteAberto();
        if (l != null) {
            l.setAberto(false);
            l.setDataFechamento(new Date());
            saveOrUpdate(l);
        }
    }

    @Override
    public boolean isDirty () {
        return isDirtyObject(this.lote);
    }
}
