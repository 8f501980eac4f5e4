/*
 * Keeps FiscalIcmsInterestadual records, each tied to an origem and a destino, through the
 * inherited EntityManager. Saving merges when an id exists and persists otherwise; delete removes
 * the given instance. find turns a missing id into null, while findByOrigemDestino lets JPA's
 * NoResultException or NonUniqueResultException reach the caller. findAll returns every record,
 * unordered and not scoped by company.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.FiscalIcmsInterestadual;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.FiscalIcmsInterestadualRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class FiscalIcmsInterestadualRepositoryImpl extends
        EclipselinkRepository implements FiscalIcmsInterestadualRepository {
    
    @Override
    @Transactional(log = true)
    public void saveOrUpdate(FiscalIcmsInterestadual modelo) {
        if(modelo.getId() != null) {
            getEntityManager().merge(modelo);            
        } else {
            getEntityManager().persist(modelo);
        }
    }

    @Override
    @Transactional
    public void delete(FiscalIcmsInterestadual modelo) {
        getEntityManager().remove(modelo);
    }

    @Override
    public FiscalIcmsInterestadual find(Long id) {
        try {
            Query q = getEntityManager().createQuery("select m from FiscalIcmsInterestadual m where m.id = :id");
            q.setParameter("id", id);
            // A missing id is caught below and yields null instead of an exception.
            return (FiscalIcmsInterestadual) q.getSingleResult();
        } catch (NoResultException e) {
            log.info("Não encontrou o motorista do modal do CT-e.");
            log.debug(e);
            return null;
        }
    }

    @Override
    public List<FiscalIcmsInterestadual> findAll() {
        Query q = getEntityManager().createQuery("select m from FiscalIcmsInterestadual m");
        return q.getResultList();
    }

    @Override
    public FiscalIcmsInterestadual findByOrigemDestino(String origem, String destino) {
        // Both values must match exactly and one row is expected, so zero rows or several rows
        // make getSingleResult throw.
        Query q = getEntityManager().createQuery("select m from FiscalIcmsInterestadual m where m.origem = :origem and m.destino = :destino");
        q.setParameter("origem", origem);
        q.setParameter("destino", destino);
        return (FiscalIcmsInterestadual) q.getSingleResult();
    }

}
