/*
 * Stores and reads CampoAdicional entities through the inherited entity manager and createQuery,
 * with saves logged by the application's @Transactional. Reads have no company filter and split
 * entries by the ativo flag, each list sorted by nome.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.campoAdicional.CampoAdicional;
import br.com.velvonor.ecf.dominio.modelo.campoAdicional.CampoAdicionalRepository;

import java.util.List;

import javax.persistence.Query;

public class CampoAdicionalRepositoryImpl extends EclipselinkRepository implements
        CampoAdicionalRepository {

    @Override
    @Transactional(log = true)
    public void saveOrUpdate(CampoAdicional modelo) {
        // A null id means the entity was never stored, so persist inserts it; otherwise merge
        // copies its state onto the stored row.
        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }
    }

    @Override
    @Transactional
    public void delete(CampoAdicional modelo) {
        // remove needs a managed instance; a detached one makes JPA throw
        // IllegalArgumentException.
        getEntityManager().remove(modelo);
    }

    @Override
    public CampoAdicional find(Long id) {
        final Query q = createQuery("select c from CampoAdicional c where c.id = :id");
        q.setParameter("id", id);
        // An unknown id makes getSingleResult throw NoResultException, which is not caught here.
        return (CampoAdicional) q.getSingleResult();
    }

    @Override
    public List<CampoAdicional> findAll() {
        final Query q = createQuery("select c from CampoAdicional c where c.ativo = true order by c.nome ASC");
        return q.getResultList();
    }

    @Override
    public List<CampoAdicional> findDesativados() {
        final Query q = createQuery("select c from CampoAdicional c where c.ativo = false order by c.nome ASC");
        return q.getResultList();
    }
}
