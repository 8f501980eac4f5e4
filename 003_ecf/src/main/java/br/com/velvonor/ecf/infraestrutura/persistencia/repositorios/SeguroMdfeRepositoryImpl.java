/*
 * Stores and loads SeguroMdfe entities through the inherited EntityManager; neither query filters
 * by company.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.SeguroMdfe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.SeguroMdfeRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class SeguroMdfeRepositoryImpl extends EclipselinkRepository implements SeguroMdfeRepository {

    @Transactional
    @Override
    public void saveOrUpdate(SeguroMdfe modelo) {
        // merge handles new and existing entities alike and returns a managed copy, leaving the
        // argument itself unmanaged.
        getEntityManager().merge(modelo);
    }

    @Transactional
    @Override
    public void delete(SeguroMdfe modelo) {
        getEntityManager().remove(modelo);
    }

    @Override
    public SeguroMdfe find(Long id) {
        Query q = null;

        try {
            q = getEntityManager().createQuery("select s from SeguroMdfe s where s.id = :id");
            q.setParameter("id", id);
            // An id with no row raises NoResultException, which is caught below so a warning is
            // logged and the caller gets null.
            return (SeguroMdfe) q.getSingleResult();
        } catch (NoResultException e) {
            log.warn("Não encontrou o seguro do MDF-e.", e);
        }

        return null;
    }

    @Override
    public List<SeguroMdfe> findAll() {
        Query q = getEntityManager().createQuery("select s from SeguroMdfe s");
        return q.getResultList();
    }
}
