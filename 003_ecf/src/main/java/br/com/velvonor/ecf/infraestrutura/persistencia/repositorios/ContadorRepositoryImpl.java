/*
 * Persists, deletes and queries Contador entities through the inherited entity manager.
 * saveOrUpdate merges when the id is set and persists otherwise. findAll lists only the
 * accountants of the company from EmpresaHelper.getEmpresaLogada, ordered by id.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.contador.Contador;
import br.com.velvonor.ecf.dominio.modelo.contador.ContadorRepository;

import java.util.List;

import javax.persistence.Query;

public class ContadorRepositoryImpl extends EclipselinkRepository implements ContadorRepository {

    @Override
    @Transactional
    public void saveOrUpdate(Contador modelo) {
        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        }else {
            getEntityManager().persist(modelo);
        }
    }

    @Override
    @Transactional
    public void delete(Contador modelo) {
        getEntityManager().remove(modelo);
    }


    @Override
    public Contador find(Long id) {
        // getSingleResult throws NoResultException when the id matches no row; unlike findAll,
        // this lookup is not limited to the logged-in company.
        final Query query = getEntityManager().createQuery("select c from Contador c where c.id = :id");
        query.setParameter("id", id);
        return (Contador) query.getSingleResult();
    }

    @Override
    public List<Contador> findAll() {
        final Query query = getEntityManager().createQuery("select c from Contador c where c.empresa = :empresa order by c.id");
        query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        return query.getResultList();
    }

}
