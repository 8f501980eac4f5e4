/*
 * Stores and loads OrdemColetaCte entities through the inherited EntityManager: saveOrUpdate
 * merges when an id is set and persists otherwise, delete removes a managed instance, and both run
 * under @Transactional. find logs a warning and returns null when no row has the id, and findAll
 * lists the entries of the company from EmpresaHelper.getEmpresaLogada() with no ORDER BY.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.OrdemColetaCte;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.OrdemColetaCteRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class OrdemColetaCteRepositoryImpl extends EclipselinkRepository implements OrdemColetaCteRepository {

    /**
     * merge does not make the passed instance managed; the managed copy it returns is dropped
     * here.
     */
    @Override
    @Transactional
    public void saveOrUpdate(final OrdemColetaCte modelo) {
        if(modelo.getId() != null){
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }
    }

    @Override
    @Transactional
    public void delete(final OrdemColetaCte modelo) {
        getEntityManager().remove(modelo);
    }

    @Override
    public OrdemColetaCte find(final Long id) {
        try {
            final Query q = getEntityManager().createQuery("select occ from OrdemColetaCte occ where occ.id = :id");
            q.setParameter("id", id);
            return (OrdemColetaCte) q.getSingleResult();
        } catch (NoResultException e) {
            log.warn("Não encontrou a ordem de coleta do modal do CT-e.", e);
        }

        return null;
    }

    @Override
    public List<OrdemColetaCte> findAll() {
        final Query q = getEntityManager().createQuery("select occ from OrdemColetaCte occ where occ.empresa = :empresa");
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        return q.getResultList();
    }
}
