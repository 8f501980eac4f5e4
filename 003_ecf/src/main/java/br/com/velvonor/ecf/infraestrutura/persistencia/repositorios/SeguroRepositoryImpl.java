/*
 * Stores and loads CT-e insurance (Seguro) entities; findAll is limited to the current company,
 * while find by id is not.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.Seguro;
import br.com.velvonor.ecf.dominio.modelo.cte.SeguroRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class SeguroRepositoryImpl extends EclipselinkRepository implements SeguroRepository {

    @Transactional
    @Override
    public void saveOrUpdate(Seguro modelo) {
        // A null id marks a new entity, so persist makes the passed object itself managed; an
        // existing id goes through merge, which works on a managed copy.
        if (modelo.getId() != null){
            getEntityManager().merge(modelo);
        } else{
            getEntityManager().persist(modelo);
        }
    }

    @Transactional
    @Override
    public void delete(Seguro modelo) {
        getEntityManager().remove(modelo);
    }

    @Override
    public Seguro find(Long id) {
        Query q = null;

        try {
            q = getEntityManager().createQuery("select s from Seguro s where s.id = :id");
            q.setParameter("id", id);
            // When the id is absent, getSingleResult throws NoResultException; it is caught and
            // the method returns null.
            return (Seguro) q.getSingleResult();
        } catch (NoResultException e) {
            log.warn("Não encontrou o seguro do CT-e.", e);
        }

        return null;
    }

    @Override
    public List<Seguro> findAll() {
        Query q = getEntityManager().createQuery("select s from Seguro s where s.empresa = :empresa");
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

        return q.getResultList();
    }

}
