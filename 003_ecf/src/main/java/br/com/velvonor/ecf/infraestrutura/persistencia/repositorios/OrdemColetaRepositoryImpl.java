/*
 * Persistence for OrdemColeta entities through the inherited EntityManager, with saveOrUpdate and
 * delete under @Transactional and the read methods building JPQL queries. Numbering is per
 * company: getUltimoNumero and findByNumero both filter by EmpresaHelper.getEmpresaLogada(), as do
 * findAll and findAllByFilters, while find looks up by id alone. findAllByFilters assembles its
 * WHERE clause from optional filters and binds exactly the parameters whose clauses it appended.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.ordemcoleta.OrdemColeta;
import br.com.velvonor.ecf.dominio.modelo.ordemcoleta.OrdemColetaRepository;
import br.com.velvonor.ecf.dominio.modelo.ordemcoleta.SituacaoOrdemColetaEnum;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class OrdemColetaRepositoryImpl extends EclipselinkRepository implements OrdemColetaRepository {

    /**
     * A non-null id means the order is merged, otherwise persisted; merge's managed copy is
     * discarded, so the caller's instance stays unmanaged after an update.
     */
    @Override
    @Transactional(log=true)
    public void saveOrUpdate(final OrdemColeta modelo) {
        if(modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }
    }

    @Override
    @Transactional
    public void delete(final OrdemColeta modelo) {
        getEntityManager().remove(modelo);
    }

    /**
     * No catch here, so an unknown id makes getSingleResult throw NoResultException to the caller,
     * unlike findByNumero which returns null.
     */
    @Override
    public OrdemColeta find(final Long id) {
        final Query q = getEntityManager().createQuery("select o from OrdemColeta o where o.id = :id");
        q.setParameter("id", id);
        return (OrdemColeta) q.getSingleResult();
    }

    /**
     * Typed query over the current company's orders in ascending id order.
     */
    @Override
    public List<OrdemColeta> findAll() {
        try {
            final TypedQuery<OrdemColeta> query = getEntityManager().createQuery("select oc from OrdemColeta oc where oc.empresa = :empresa order by oc.id", OrdemColeta.class);
            query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
            return query.getResultList();
        } catch (javax.persistence.NoResultException e) {
            log.warn("Nenhuma ordem de coleta encontrada");
        }

        return Collections.emptyList();
    }

    /**
     * Returns null, not 0, when the company has no orders yet: max over zero rows gives one row
     * holding null, which the cast passes through, so a caller that adds to the result must handle
     * null first.
     */
    @Override
    public Long getUltimoNumero() {
        try {
            Query q = this.createQuery("select max(o.numero) from OrdemColeta o where o.empresa = :empresa");
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
            return (Long)q.getSingleResult();
        } catch (javax.persistence.NoResultException e) {
            log.info("Não foi possível encontrar último número de ordem de coleta. Já foi emitida alguma ordem de coleta?");
            log.debug(e);
        }
        return null;
    }

    @Override
    public OrdemColeta findByNumero(final Long numeroOrdem) {
        try {
            // The number is filtered by the logged-in company, since numbering is per company.
            Query q = getEntityManager().createQuery("select o from OrdemColeta o where o.numero = :numero and o.empresa = :empresa");
            q.setParameter("numero", numeroOrdem);
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

            return (OrdemColeta) q.getSingleResult();
        } catch (NoResultException e) {
            log.info("Não foi possível encontrar a ordem de coleta do número " + numeroOrdem);
            log.debug(e);
        }

        return null;
    }

    /**
     * Builds the WHERE clause from whichever date bounds are present, applied to the property
     * named by tipoData, which is spliced into the JPQL and must be a date attribute of
     * OrdemColeta. With only dataInicialFilter the clause is c.<tipoData> >= :dataInicial, with
     * only the end it is <= :dataFinal, and with neither no date condition applies; situacao is
     * added only when situacaoFilter is non-null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<OrdemColeta> findAllByFilters(String tipoData, Date dataInicialFilter, Date dataFinalFilter, SituacaoOrdemColetaEnum situacaoFilter) {
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT c ");
        sbQuery.append("FROM OrdemColeta c ");
        sbQuery.append("WHERE ");
        if(dataInicialFilter != null && dataFinalFilter != null){
            sbQuery.append("(c.").append(tipoData).append(" BETWEEN :dataInicial AND :dataFinal) ");
        } else if(dataInicialFilter != null) {
            sbQuery.append("c.").append(tipoData).append(" >= :dataInicial ");
        } else if(dataFinalFilter != null) {
            sbQuery.append("c.").append(tipoData).append(" <= :dataFinal ");
        } else {
            // keeps the following "AND" valid when no date filter is given
            sbQuery.append("1 = 1 ");
        }
        sbQuery.append("AND c.empresa = :empresa ");
        if(situacaoFilter != null) {
            sbQuery.append("AND c.situacao = :situacao ");
        }
        sbQuery.append("ORDER BY c.id DESC ");

        final TypedQuery<OrdemColeta> query = getEntityManager().createQuery(sbQuery.toString(), OrdemColeta.class);
        if(dataInicialFilter != null) {
            // The start bound goes through DateHelper.zerarHoras and the end through
            // DateHelper.ultimaHoras before binding; each is bound exactly when its value is
            // non-null, which matches every branch above that emits its placeholder.
            query.setParameter("dataInicial", DateHelper.zerarHoras(dataInicialFilter));
        }
        if(dataFinalFilter != null) {
            query.setParameter("dataFinal", DateHelper.ultimaHoras(dataFinalFilter));
        }
        if(situacaoFilter != null) {
            query.setParameter("situacao", situacaoFilter);
        }

        // The company condition is appended in every case, so this binding is unconditional.
        query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        refreshCache(query);
        return query.getResultList();

    }
}
