/*
 * Holds one current CT-e invoice (NotaFiscalCte) and saves, deletes or dirty-checks it through a
 * repository resolved from the injector on each call. salvar, excluir and isDirty all read the
 * held field, so setNotaFiscalCte must be called first; findAll and find query without it.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.cte.NotaFiscalCte;
import br.com.velvonor.ecf.dominio.modelo.cte.NotaFiscalCteRepository;

import java.util.List;

public class NotaFiscalCteService extends VelvonorService<NotaFiscalCte> {

    private NotaFiscalCte notaFiscalCte;

    public void salvar() {
        this.getRepository().saveOrUpdate(this.notaFiscalCte);
    }

    public List<NotaFiscalCte> findAll() {
       return this.getRepository().findAll();
    }

    public NotaFiscalCte find(Long id) {
        return this.getRepository().find(id);
    }

    public void excluir() {
        this.getRepository().delete(this.notaFiscalCte);
    }

    @Override
    protected NotaFiscalCteRepository getRepository() {
        return getInjector().getInstance(NotaFiscalCteRepository .class);
    }

    @Override
    public boolean isDirty() {
        return this.isDirtyObject(notaFiscalCte);
    }

    public NotaFiscalCte getNotaFiscalCte() {
        return notaFiscalCte;
    }

    public void setNotaFiscalCte(NotaFiscalCte notaFiscalCte) {
        this.notaFiscalCte = notaFiscalCte;
    }
}
