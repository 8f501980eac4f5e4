/*
 * Stores and looks up drivers (Motorista) through the JPA EntityManager from
 * EclipselinkRepository. Writes run under the project's @Transactional annotation, and reads run
 * outside it. The list queries scope their results by the logged-in company from EmpresaHelper, or
 * by a company passed in, and by the ativo and todasEmpresas flags. The CPF, CNH and RG lookups
 * ignore the company and return the first match or null.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.Motorista;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.MotoristaRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class MotoristaRepositoryImpl extends EclipselinkRepository implements MotoristaRepository {

    /**
     * A null id means a new row, so the entity is persisted. Otherwise it is merged; merge returns
     * a managed copy that is discarded here, so the caller's instance stays detached.
     */
    @Override
    @Transactional(log = true)
    public void saveOrUpdate(Motorista modelo) {
        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }

    }

    @Override
    @Transactional
    public void delete(Motorista modelo) {
        getEntityManager().remove(modelo);
    }

    /**
     * Returns null instead of letting NoResultException escape, so callers must check for null.
     */
    @Override
    public Motorista find(Long id) {
        try {
            Query q = getEntityManager().createQuery("select m from Motorista m where m.id = :id");
            q.setParameter("id", id);
            return (Motorista) q.getSingleResult();
        } catch (NoResultException e) {
            log.info("Não encontrou o motorista do modal do CT-e.");
            log.debug(e);
            return null;
        }
    }

    /**
     * Active drivers of the logged-in company plus active drivers flagged for all companies; the
     * parenthesised OR keeps the ativo filter applying to both groups.
     */
    @Override
    public List<Motorista> findAll() {
        Query q = getEntityManager().createQuery("select m from Motorista m where m.ativo = true and (m.empresa = :empresa or m.todasEmpresas = true)");
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        return q.getResultList();
    }

    /**
     * Unlike findAll(), this excludes shared drivers (todasEmpresas = true) even when they belong
     * to the given company.
     */
    @Override
    public List<Motorista> findAll(Empresa empresa) {
        Query q = getEntityManager().createQuery("select m from Motorista m where m.ativo = true and (m.empresa = :empresa and m.todasEmpresas = false)");
        q.setParameter("empresa", empresa);
        return q.getResultList();
    }

    /**
     * Only inactive drivers owned by the logged-in company; the todasEmpresas flag is not checked,
     * so inactive shared drivers of other companies are left out.
     */
    @Override
    public List<Motorista> findAllDesativados() {
        Query q = getEntityManager().createQuery("select m from Motorista m where m.empresa = :empresa and m.ativo = false");
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        return q.getResultList();
    }

    /**
     * Searches across all companies. setMaxResults(1) keeps getSingleResult from failing when
     * several drivers share a CPF, but with no ordering the row returned is not defined.
     */
    @Override
    public Motorista getMotoristaTodasEmpresas(String cpf) {
        try {
            Query q = getEntityManager().createQuery("select f from Motorista f where f.cpf = :cpf");
            q.setParameter("cpf", cpf);
            q.setMaxResults(1);
            return (Motorista) q.getSingleResult();
        } catch (NoResultException ex) {
            log.info("Não foi encontrado nenhum cliente/fornecedor para o CPF/CNPJ " + cpf);
            log.debug(ex);
        }

        return null;
    }

    /**
     * Same pattern as the CPF lookup, keyed by CNH.
     */
    @Override
    public Motorista getMotoristaTodasEmpresasCnh(String cnh) {
        try {
            Query q = getEntityManager().createQuery("select f from Motorista f where f.cnh = :cnh");
            q.setParameter("cnh", cnh);
            q.setMaxResults(1);
            return (Motorista) q.getSingleResult();
        } catch (NoResultException ex) {
            log.info("Não foi encontrado nenhum cliente/fornecedor para o CNH " + cnh);
            log.debug(ex);
        }
        return null;
    }

    /**
     * Same pattern as the CPF lookup, keyed by RG.
     */
    @Override
    public Motorista getMotoristaTodasEmpresasRg(String rg) {
        try {
            Query q = getEntityManager().createQuery("select f from Motorista f where f.rg = :rg");
            q.setParameter("rg", rg);
            q.setMaxResults(1);
            return (Motorista) q.getSingleResult();
        } catch (NoResultException ex) {
            log.info("Não foi encontrado nenhum cliente/fornecedor para o RG " + rg);
            log.debug(ex);
        }
        return null;
    }

}
