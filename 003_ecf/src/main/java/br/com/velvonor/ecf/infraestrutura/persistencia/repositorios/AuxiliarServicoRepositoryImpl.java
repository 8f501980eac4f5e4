/*
 * Stores and reads AuxiliarServico records through the EclipseLink entity manager inherited from
 * EclipselinkRepository. Writes go through saveOrUpdate and delete, which run under
 * @Transactional(log = true) and choose merge or persist by whether the id is set. Every read
 * except find by id is limited to the company returned by EmpresaHelper.getEmpresaLogada().
 * Several reads set the eclipselink.refresh hint so entities are reloaded from the database.
 * findProximoNumero derives the next per-company numero, and findPeriodoOptimized is a native SQL
 * listing that returns a reduced set of columns instead of full entities.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServicoRepository;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class AuxiliarServicoRepositoryImpl extends EclipselinkRepository implements AuxiliarServicoRepository {

    @Transactional(log = true)
    @Override
    public void saveOrUpdate(AuxiliarServico modelo) {
        // A non-null id marks the entity as already stored, so it is merged; a null id marks it as
        // new, so it is persisted and the id must stay unset on new entities.
        if (modelo.getId() != null)
            getEntityManager().merge(modelo);
        else
            getEntityManager().persist(modelo);
    }

    @Transactional(log = true)
    @Override
    public void delete(AuxiliarServico modelo) {
        // JPA remove needs a managed instance, so a detached entity has to be merged or looked up
        // before it is passed here.
        getEntityManager().remove(modelo);
    }

    @Override
    public AuxiliarServico find(Long id) {
        String q = "select c from AuxiliarServico c where c.id = :id";
        TypedQuery<AuxiliarServico> query = getEntityManager().createQuery(q, AuxiliarServico.class);
        query.setParameter("id", id);
        // The refresh hint makes EclipseLink overwrite the cached state with the row read from the
        // database, and skipCache from the base class is applied as well.
        query.setHint("eclipselink.refresh", "True");
        skipCache(query);
        // When no row has this id, getSingleResult throws NoResultException, and this method does
        // not catch it.
        return query.getSingleResult();
    }

    @Override
    public List<AuxiliarServico> findAll() {
        String q = "select c from AuxiliarServico c where c.empresa = :empresa order by c.numero desc";
        TypedQuery<AuxiliarServico> query = getEntityManager().createQuery(q, AuxiliarServico.class);
        query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        query.setHint("eclipselink.refresh", "True");
        return query.getResultList();
    }

    @Override
    public Long findProximoNumero() {
        // The next number is the company's highest numero plus one; for example, a maximum of 41
        // yields 42.
        Long nextNumber = 1L;
        String q = "select max(c.numero) from AuxiliarServico c where c.empresa = :empresa ";
        TypedQuery<Long> query = getEntityManager().createQuery(q, Long.class);
        query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

        Long result = query.getSingleResult();

        // max over no rows returns null, so a company with no records starts at 1.
        if (result == null)
            return nextNumber;

        return result + nextNumber;
    }

    @Override
    public List<AuxiliarServico> findPeriodo(Date dataInicial, Date dataFinal) {
        String q = "select c from AuxiliarServico c where "
                + "c.empresa = :empresa and c.dataEmissao between :dataInicial and :dataFinal "
                + "order by c.numero desc";
        TypedQuery<AuxiliarServico> query = getEntityManager().createQuery(q, AuxiliarServico.class);
        query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        // Both bounds pass through DateHelper before binding, so the actual day range is decided
        // by zerarHoras and ultimaHoras.
        query.setParameter("dataInicial", DateHelper.zerarHoras(dataInicial));
        query.setParameter("dataFinal", DateHelper.ultimaHoras(dataFinal));
        query.setHint("eclipselink.refresh", "True");
        return query.getResultList();
    }

    @Override
    public List<AuxiliarServico> findPeriodoOptimized(Date dataInicial, Date dataFinal) {
        try {
            StringBuilder sbNativeQuery = new StringBuilder();
            sbNativeQuery.append("SELECT DISTINCT ");
            sbNativeQuery.append("auxiliarservico.id, ");
            sbNativeQuery.append("auxiliarservico.numero, ");
            sbNativeQuery.append("auxiliarservico.dataemissao, ");
            sbNativeQuery.append("auxiliarservico.status, ");
            sbNativeQuery.append("clientefornecedor.nomefantasia, ");
            sbNativeQuery.append("auxiliarservico.valorliquido, ");
            sbNativeQuery.append("auxiliarservico.valortotaldesconto ");
            sbNativeQuery.append("FROM notafiscal.auxiliarservico ");
            sbNativeQuery.append("LEFT JOIN clientefornecedor ");
            sbNativeQuery.append("ON clientefornecedor.id = auxiliarservico.tomador_id ");
            // ?empresa is EclipseLink's named-parameter form for native SQL, and it is bound to
            // the company id rather than to the entity.
            sbNativeQuery.append("WHERE auxiliarservico.empresa_id = ?empresa ");

            // The date filter is added only when both dates are present; if either is null, the
            // whole company history is listed.
            if(dataInicial != null && dataFinal != null) {
                // The ::date cast reduces the stored emission timestamp to its day before the
                // inclusive between comparison.
                sbNativeQuery.append("AND (auxiliarservico.dataemissao::date between ?di and ?df ) ");
            }

            // This query orders by id, whereas findPeriodo orders by numero.
            sbNativeQuery.append("ORDER BY auxiliarservico.id DESC ");

            // Each result element is a raw row holding the seven selected columns in the SELECT
            // order; the LEFT JOIN keeps services that have no tomador, and for those nomefantasia
            // is null.
            Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString());
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

            if(dataInicial != null && dataFinal != null) {
                q.setParameter("di", dataInicial).setParameter("df", dataFinal);
            }

            return q.getResultList();
        } catch (Exception e) {
            log.error("Ocorreu um erro ao fazer a consulta dos auxiliares de serviço: " + e.getMessage(), e);
            return Lists.newArrayList();
        }
    }

}
