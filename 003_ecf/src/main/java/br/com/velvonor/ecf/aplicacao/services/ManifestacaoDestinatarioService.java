/*
 * Holds one ManifestacaoDestinatario for the no-argument salvar and isDirty, and offers an
 * overload of salvar for a record passed in. Lookups go to ManifestacaoDestinatarioRepository,
 * which is obtained from the injector on every call.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.manifestacaodestinatario.ManifestacaoDestinatario;
import br.com.velvonor.ecf.dominio.modelo.manifestacaodestinatario.ManifestacaoDestinatarioRepository;

import java.util.List;

public class ManifestacaoDestinatarioService extends VelvonorService<ManifestacaoDestinatario> {

    /**
     * Record being edited; protected, so subclasses can use it directly. The no-argument salvar
     * and isDirty both read it.
     */
    protected ManifestacaoDestinatario manifestacaoDestinatario;

    public void salvar() {
        getRepository().saveOrUpdate(manifestacaoDestinatario);
    }

    public void salvar(ManifestacaoDestinatario manifestacaoDestinatario) {
        getRepository().saveOrUpdate(manifestacaoDestinatario);
    }

    public ManifestacaoDestinatario find(Long id) {
        return getRepository().find(id);
    }

    public List<ManifestacaoDestinatario> findAll() {
        return getRepository().findAll();
    }

    /**
     * Returns whatever the repository finds for the given access key, with no checks or changes
     * made here.
     */
    public ManifestacaoDestinatario getChaveAcessoManifestada(String chaveAcesso) {
        return getRepository().getChaveAcessoManifestada(chaveAcesso);
    }

    public ManifestacaoDestinatario getManifestacaoDestinatario() {
        return manifestacaoDestinatario;
    }

    public void setManifestacaoDestinatario(ManifestacaoDestinatario manifestacaoDestinatario) {
        this.manifestacaoDestinatario = manifestacaoDestinatario;
    }

    @Override
    protected ManifestacaoDestinatarioRepository getRepository() {
        return getInjector().getInstance(ManifestacaoDestinatarioRepository.class);
    }

    @Override
    public boolean isDirty() {
        return isDirtyObject(manifestacaoDestinatario);
    }
}
