/*
 * Service for Papel roles that holds one current role for salvarPapel, the no-argument
 * excluirPapel and isDirty. Administrators get every role, while other users get the repository's
 * findPapeisUsuario list. alterarPermissaoEmTodosPapeis sets one permission by name on every role,
 * saving each one and refreshing the logged-in user's role and the menu checks.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ReflectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.internal.ApplicationWorkbenchWindowAdvisor;
import br.com.velvonor.ecf.dominio.modelo.usuario.Papel;
import br.com.velvonor.ecf.dominio.modelo.usuario.PapelRepository;

import java.util.List;

public class PapelService extends VelvonorService<Papel> {

    protected Papel papel;

    public Papel getPapel() {
        return papel;
    }

    public void setPapel(final Papel papel) {
        this.papel = papel;
    }

    @Override
    protected PapelRepository getRepository() {
        // Takes the injector from InjectorHelper directly, not from the inherited getInjector.
        return InjectorHelper.getInjector().getInstance(PapelRepository.class);
    }

    /**
     * The administrator check runs through UsuarioHelper on each call, so the list follows the
     * current user.
     */
    public List<Papel> getPapelUsuarioLogado() {
        if (UsuarioHelper.isAdministrador()) {
            return getRepository().findAll();
        }
        return getRepository().findPapeisUsuario();
    }

    public List<Papel> getAllPapeis() {
        return getRepository().findAll();
    }

    public Papel find(final Long id) {
        return getRepository().find(id);
    }

    public void salvarPapel() {
        getRepository().saveOrUpdate(papel);
    }

    public List<Papel> getAllPapeisAtivos() {
        return getRepository().findPapeisAtivos();
    }

    public void excluirPapel() {
        getRepository().delete(papel);
    }

    /**
     * Deletes the role passed in; the held papel field stays as it was.
     */
    public void excluirPapel(final Papel papel) {
        getRepository().delete(papel);
    }

    public List<Papel> findAllDesativados() {
        return getRepository().findPapeisDesativados();
    }

    @Override
    public boolean isDirty() {
        return isDirtyObject(papel);
    }

    /**
     * Altera a permissão específica em todos os papeis cadastrados.
     */
    public void alterarPermissaoEmTodosPapeis(final String permissao, final boolean value) {
        List<Papel> papeis = getAllPapeis();

        // The loop sets the held papel field, so after the loop it refers to the last role in the
        // list. The user's role and the menu checks are refreshed after each save rather than once
        // at the end, so with N roles they run N times; an empty list changes nothing. The
        // permission string is the name that ReflectionHelper sets on each Papel.
        for (Papel papel : papeis) {
            ReflectionHelper.setValue(papel, permissao, value);
            setPapel(papel);
            salvarPapel();
            UsuarioHelper.atualizarPapelUsuarioLogado();
            ApplicationWorkbenchWindowAdvisor.doVerificacaoMenus();
        }
    }

}
