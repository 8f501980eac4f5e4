/*
 * Saves, deletes and looks up insurer information for a manifest. The held informacoesSeguradora
 * record backs salvar, remove and isDirty. getRepository resolves through the static
 * InjectorHelper instead of the inherited getInjector that the sibling services use.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.InformacoesSeguradoraMdfe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.InformacoesSeguradoraMdfeRepository;

import java.util.List;

public class InformacoesSeguradoraMdfeService extends VelvonorService<InformacoesSeguradoraMdfe> {

    protected InformacoesSeguradoraMdfe informacoesSeguradora;

    /**
     * Persists the held record, so setInformacoesSeguradora must come first.
     */
    public void salvar() {
        getRepository().saveOrUpdate(informacoesSeguradora);
    }

    public void remove() {
        getRepository().delete(informacoesSeguradora);
    }

    public List<InformacoesSeguradoraMdfe> findAll() {
        return getRepository().findAll();
    }

    public InformacoesSeguradoraMdfe find(final Long id) {
        return getRepository().find(id);
    }

    public InformacoesSeguradoraMdfe getInformacoesSeguradora() {
        return informacoesSeguradora;
    }

    public void setInformacoesSeguradora(InformacoesSeguradoraMdfe informacoesSeguradora) {
        this.informacoesSeguradora = informacoesSeguradora;
    }

    @Override
    protected InformacoesSeguradoraMdfeRepository getRepository() {
        return InjectorHelper.getInjector().getInstance(InformacoesSeguradoraMdfeRepository.class);
    }

    @Override
    public boolean isDirty() {
        return isDirtyObject(informacoesSeguradora);
    }
}
