/*
 * Saves and reads each user's notification settings (ParametroNotificacao) through the inherited
 * entity manager and the base createQuery helper. The listing is scoped to the logged-in company.
 * There are two single-row lookups, one for a given user and one for the logged-in user from
 * UsuarioHelper. Each read runs through refreshCache before executing. The per-user lookups return
 * null on no match or on any error, logging at info level.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.notificacao.ParametroNotificacao;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.notificacao.ParametroNotificacaoRepository;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class ParametroNotificacaoRepositoryImpl extends EclipselinkRepository implements ParametroNotificacaoRepository {

    @Override
    @Transactional
    public void saveOrUpdate(ParametroNotificacao modelo) {
        // A null id means a new row, so it is persisted. Otherwise the state is merged.
        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }
    }

    @Override
    @Transactional
    public void delete(ParametroNotificacao modelo) {
        // remove requires the argument to be managed by this entity manager.
        getEntityManager().remove(modelo);
    }

    @Override
    public ParametroNotificacao find(Long id) {
        Query q = createQuery("select p from ParametroNotificacao p where p.id = :id");
        q.setParameter("id", id);
        return (ParametroNotificacao) q.getSingleResult();
    }

    @Override
    public List<ParametroNotificacao> findAll() {
        Query q = createQuery("select p from ParametroNotificacao p where p.empresa = :id");
        // This query binds the company's id rather than the company entity.
        q.setParameter("id", EmpresaHelper.getEmpresaLogada().getId());
        refreshCache(q);
        return q.getResultList();
    }

    @Override
    public ParametroNotificacao findParametro(Usuario usuario) {
        try {
            Query q = createQuery("select p from ParametroNotificacao p where p.usuario = :usuario");
            q.setParameter("usuario", usuario);
            // With a one-row limit, a user with several rows gets one of them instead of an
            // exception. No ordering is given, so which row comes back is not fixed.
            q.setMaxResults(1);
            refreshCache(q);
            return (ParametroNotificacao) q.getSingleResult();
        } catch (NoResultException e) {
            log.info("Nenhum parâmetro de notificação do sistema encontrado para o usuário. Verifique isso imediatamente!");
            log.debug(e);
            return null;
        } catch (Exception e) {
            log.info("Ocorreu um erro ao executar a busca. Verifique isso imediatamente!");
            log.debug(e);
            return null;
        }
    }

    @Override
    public ParametroNotificacao findParametroUsuarioLogado() {
        try {
            Query q = createQuery("select p from ParametroNotificacao p where p.usuario = :usuario");
            // Same lookup as findParametro, but for the user from
            // UsuarioHelper.getUsuarioLogado().
            q.setParameter("usuario", UsuarioHelper.getUsuarioLogado());
            q.setMaxResults(1);
            refreshCache(q);
            return (ParametroNotificacao) q.getSingleResult();
        } catch (NoResultException e) {
            log.info("Nenhum parâmetro de notificação do sistema encontrado para o usuário. Verifique isso imediatamente!");
            log.debug(e);
            return null;
        } catch (Exception e) {
            log.info("Ocorreu um erro ao executar a busca. Verifique isso imediatamente!");
            log.debug(e);
            return null;
        }
    }
}
