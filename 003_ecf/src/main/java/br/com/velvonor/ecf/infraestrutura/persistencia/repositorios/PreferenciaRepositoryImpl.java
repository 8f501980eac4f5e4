/*
 * Stores Preferencia entities and reads them per company through the inherited entity manager.
 * findPreferencia tolerates a missing row or a failing query and returns null in those cases,
 * while find lets NoResultException propagate to the caller.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.preferencia.PreferenciaRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class PreferenciaRepositoryImpl extends EclipselinkRepository implements
                                                                    PreferenciaRepository {

    @Override
    @Transactional
    public void saveOrUpdate(Preferencia modelo) {
        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }
    }

    @Override
    @Transactional
    public void delete(Preferencia modelo) {
        getEntityManager().remove(modelo);
    }

    @Override
    @Transactional
    public void saveOrUpdateIsolated(Preferencia modelo) {
        // Makes the same persist-or-merge choice as saveOrUpdate, but on the entity manager
        // returned by getIsolatedEntityManager instead of getEntityManager.
        if (modelo.getId() != null) {
            getIsolatedEntityManager().merge(modelo);
        } else {
            getIsolatedEntityManager().persist(modelo);
        }
    }

    @Override
    public Preferencia find(Long id) {
        Query q = createQuery("select p from Preferencia p where p.id = :id");
        q.setParameter("id", id);
        return (Preferencia) q.getSingleResult();
    }

    @Override
    public List<Preferencia> findAll() {
        // The parameter is bound to the company id and compared against the company's id path,
        // while findPreferencia binds the Empresa entity.
        Query q = createQuery("select p from Preferencia p where p.empresa.id = :id");
        q.setParameter("id", EmpresaHelper.getEmpresaLogada().getId());
        return q.getResultList();
    }

    @Override
    public Preferencia findPreferencia(Empresa emp) {
        try {
            // Ordering by id together with setMaxResults(1) picks the lowest-id preference when a
            // company has several, so getSingleResult does not raise NonUniqueResultException.
            Query q = createQuery("select p from Preferencia p where p.empresa = :id order by p.id");
            q.setParameter("id", emp);
            q.setMaxResults(1);
            skipCache(q);
            return (Preferencia) q.getSingleResult();
        } catch (NoResultException e) {
            log.info("Nenhuma preferência do sistema encontrada. Verifique isso imediatamente!");
            log.debug(e);
        }
        catch (Exception e) {
            log.info("Ocorreu um erro ao executar a busca. Verifique isso imediatamente!");
            log.debug(e);
        }
        return null;
    }

}
