/*
 * Loads and saves AtalhosToolbar entries, which are tied to a Usuario. Saving always goes through
 * merge, which inserts a new entity or updates an existing one. Lookups are by id, by owning user,
 * or over all entries.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.AtalhosToolbar;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.AtalhosToolbarRepository;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class AtalhosToolbarRepositoryImpl extends EclipselinkRepository implements AtalhosToolbarRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(AtalhosToolbar modelo) {
        // merge handles both new and existing entities; it returns a managed copy, which is
        // discarded here, so the object passed in does not itself become managed.
        getEntityManager().merge(modelo);
	}

	@Override
	@Transactional
	public void delete(AtalhosToolbar modelo) {
		getEntityManager().remove(modelo);
	}

    @Override
    public AtalhosToolbar find(Long id) {
        Query q = getEntityManager().createQuery("select a from AtalhosToolbar a where a.id = :id");
        q.setParameter("id", id);
        // An unknown id makes getSingleResult throw NoResultException.
        return (AtalhosToolbar) q.getSingleResult();
    }

    @Override
    public AtalhosToolbar find(Usuario usuario) {
        try {
            // Expects at most one entry per user and returns null when there is none; two or more
            // would throw NonUniqueResultException, which is not caught.
            Query q = getEntityManager().createQuery("select a from AtalhosToolbar a where a.usuario = :user");
            q.setParameter("user", usuario);
            return (AtalhosToolbar) q.getSingleResult();
        } catch (NoResultException e) {
            log.info("Não foi encontrado nenhum atalho do toolbar para o usuário informado");
            return null;
        }
    }

    @Override
    public List<AtalhosToolbar> findAll() {
        // No filter, so entries of every user are returned.
        Query q = getEntityManager().createQuery("select a from AtalhosToolbar a");
        return q.getResultList();
    }


    @Override
    public List<AtalhosToolbar> findAll(Usuario usuario) {
        // Same condition as find(Usuario), but every match comes back as a list, which is empty
        // when there are none.
        Query q = getEntityManager().createQuery("select a from AtalhosToolbar a where a.usuario = :user");
        q.setParameter("user", usuario);
        return q.getResultList();
    }
}
