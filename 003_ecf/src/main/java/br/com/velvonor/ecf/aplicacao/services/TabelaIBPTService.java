/*
 * Service for IBPT tax tables: it lists tables, finds the one for an NCM code, ex code and
 * validity date, reads the latest table version, and saves either the held `tabelaIbpt` or a
 * passed table, all through TabelaIBPTRepository. isDirty is fixed at false, so this service never
 * reports pending edits.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ibpt.TabelaIBPT;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ibpt.TabelaIBPTRepository;

import java.util.Date;
import java.util.List;

public class TabelaIBPTService extends VelvonorService<TabelaIBPT> {

    private TabelaIBPT tabelaIbpt;

    @Override
    protected TabelaIBPTRepository getRepository() {
        return this.getInjector().getInstance(TabelaIBPTRepository.class);
    }

    public List<TabelaIBPT> findAll() {
        return this.getRepository().findAll();
    }

    /**
     * All three arguments go to the repository query unchanged.
     */
    public TabelaIBPT findTabelaByNcmVigencia(String ncm, String ex,  Date vigencia) {
        return this.getRepository().findTabelaByNcmVigencia(ncm, ex, vigencia);
    }

    /**
     * Returns the repository's version string.
     */
    public String findUltimaVersaoTabela() {
        return this.getRepository().findVersaoTabela();
    }

    public void salvar() {
        this.getRepository().saveOrUpdate(tabelaIbpt);
    }

    /**
     * Saves the given table and leaves the held tabelaIbpt as it is.
     */
    public void salvarTabela(TabelaIBPT tabela) {
        this.getRepository().saveOrUpdate(tabela);
    }

    public TabelaIBPT getTabelaIBPT() {
        return tabelaIbpt;
    }

    public void setTabelaIBPT(TabelaIBPT parametro) {
        this.tabelaIbpt = parametro;
    }

    /**
     * Constant false: changes to the held table are never flagged as unsaved.
     */
    @Override
    public boolean isDirty() {
        return false;
    }

}
