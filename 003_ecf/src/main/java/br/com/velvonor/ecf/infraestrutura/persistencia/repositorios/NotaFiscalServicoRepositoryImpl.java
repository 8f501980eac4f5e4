/*
 * Saves, deletes and queries service invoices (NotaFiscalServico). Every lookup other than
 * find(id) is scoped to the company from EmpresaHelper.getEmpresaLogada(). Six of the seven JPQL
 * reads set the eclipselink.refresh hint, so entities are reloaded from the database rather than
 * served as cached copies. Methods that take an AmbienteNFSeEnum keep each emission environment
 * separate, RPS numbering included. findNotasPeriodoOptimized uses a native SQL join that selects
 * only listing columns instead of loading entities, and it returns an empty list on any failure.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.NotaFiscalServicoRepository;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class NotaFiscalServicoRepositoryImpl extends EclipselinkRepository implements NotaFiscalServicoRepository {

    @Override
    @Transactional(log = true)
    public void saveOrUpdate(final NotaFiscalServico modelo) {

        // New notes (null id) are inserted with persist; notes that already have an id are merged.
        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        }
        else {
            getEntityManager().persist(modelo);
        }
    }

    @Override
    @Transactional(log = true)
    public void delete(final NotaFiscalServico modelo) {

        // remove needs an instance managed by the current persistence context, because no merge is
        // done here.
        getEntityManager().remove(modelo);
    }

    @Override
    public NotaFiscalServico find(final Long id) {

        final String q = "select c from NotaFiscalServico c where c.id = :id";
        final TypedQuery<NotaFiscalServico> query = getEntityManager().createQuery(q, NotaFiscalServico.class);
        query.setParameter("id", id);
        // The refresh hint reloads the row from the database. A missing id is not caught here, so
        // getSingleResult throws NoResultException to the caller, unlike findNotaByNumeroRPS.
        query.setHint("eclipselink.refresh", "True");

        skipCache(query);

        return query.getSingleResult();
    }

    @Override
    public List<NotaFiscalServico> findAll() {

        final String q = "select c from NotaFiscalServico c where c.empresa = :empresa order by c.numeroRps desc";
        final TypedQuery<NotaFiscalServico> query = getEntityManager().createQuery(q, NotaFiscalServico.class);
        query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        query.setHint("eclipselink.refresh", "True");

        return query.getResultList();
    }

    @Override
    public List<NotaFiscalServico> findAll(final AmbienteNFSeEnum ambiente) {

        final String q = "select c from NotaFiscalServico c where c.empresa = :empresa and c.ambienteEmissao = :ambiente order by c.numeroRps desc";
        final TypedQuery<NotaFiscalServico> query = getEntityManager().createQuery(q, NotaFiscalServico.class);
        query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        query.setParameter("ambiente", ambiente);
        query.setHint("eclipselink.refresh", "True");

        return query.getResultList();
    }

    @Override
    public Long findProximoNumeroNFSe(final AmbienteNFSeEnum ambiente) {

        final Long nextNumber = 1L;
        // The next number is the highest numeroRps for this company and environment plus one. With
        // notes numbered 1 to 41 the result is 42. With no notes, max yields null and the result
        // is 1. Each environment keeps its own sequence.
        final String q = "select max(c.numeroRps) from NotaFiscalServico c where c.empresa = :empresa and c.ambienteEmissao = :ambiente ";
        final TypedQuery<Long> query = getEntityManager().createQuery(q, Long.class);
        query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        query.setParameter("ambiente", ambiente);

        final Long result = query.getSingleResult();

        if (result == null) {
            return nextNumber;
        }

        return result + nextNumber;
    }

    @Override
    public List<NotaFiscalServico> findNotasByNumeroRPS(final List<Long> listNumeroNFSe) {

        // An empty list returns null rather than an empty list, so callers must check for null.
        // This also keeps an empty IN clause from being sent to the database.
        if (listNumeroNFSe.isEmpty()) {
            return null;
        }

        final String q =
                "select c from NotaFiscalServico c where c.empresa = :empresa and c.numeroRps in :numerosRPSs order by c.numeroRps desc";
        final TypedQuery<NotaFiscalServico> query = getEntityManager().createQuery(q, NotaFiscalServico.class);
        query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        // The whole list is bound to the IN clause, and results come highest RPS number first.
        query.setParameter("numerosRPSs", listNumeroNFSe);
        query.setHint("eclipselink.refresh", "True");

        return query.getResultList();
    }

    @Override
    public List<NotaFiscalServico> findNotasPeriodo(final Date dataInicial, final Date dataFinal, final AmbienteNFSeEnum ambiente) {

        final String q =
                "select c from NotaFiscalServico c where c.empresa = :empresa and c.dataEmissaoRps between :dataInicial and :dataFinal "
                        + "and c.ambienteEmissao = :ambiente order by c.numeroRps desc";
        final TypedQuery<NotaFiscalServico> query = getEntityManager().createQuery(q, NotaFiscalServico.class);
        query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        query.setParameter("dataInicial", DateHelper.zerarHoras(dataInicial));
        query.setParameter("dataFinal", DateHelper.ultimaHoras(dataFinal));
        query.setParameter("ambiente", ambiente);
        query.setHint("eclipselink.refresh", "True");

        return query.getResultList();
    }

    @Override
    public NotaFiscalServico findNotaByNumeroRPS(final Long numeroRps) {

        // A null RPS number returns null without running a query.
        if (numeroRps == null) {
            return null;
        }

        try {
            final String q = "select c from NotaFiscalServico c where c.empresa = :empresa and c.numeroRps = :numeroRps order by c.numeroRps desc";
            final TypedQuery<NotaFiscalServico> query = getEntityManager().createQuery(q, NotaFiscalServico.class);
            query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
            query.setParameter("numeroRps", numeroRps);
            query.setHint("eclipselink.refresh", "True");
            // With at most one row fetched, getSingleResult returns the first match even if the
            // company has several notes with this number, instead of raising
            // NonUniqueResultException.
            query.setMaxResults(1);

            return query.getSingleResult();
        }
        catch (final NoResultException e) {
            // No match is logged at error level and answered with null.
            log.error(new StringBuilder("Ocorreu um erro ao consultar a NFS-e pelo numero do RPS. ").append(e.getMessage()).toString());
            return null;
        }
    }

    @Override
    public List<NotaFiscalServico> findNotasPeriodoOptimized(final Date dataInicial, final Date dataFinal,
            final AmbienteNFSeEnum ambiente) {

        try {
            final StringBuilder sbNativeQuery = new StringBuilder();
            sbNativeQuery.append("SELECT DISTINCT ");
            sbNativeQuery.append("notafiscalservico.id, ");
            sbNativeQuery.append("lotenfse.numerolote, ");
            sbNativeQuery.append("notafiscalservico.numerorps, ");
            sbNativeQuery.append("notafiscalservico.numeronfse, ");
            sbNativeQuery.append("notafiscalservico.dataemissaorps, ");
            sbNativeQuery.append("notafiscalservico.statusrps, ");
            sbNativeQuery.append("clientefornecedor.nomefantasia, ");
            sbNativeQuery.append("notafiscalservico.valorliquidorps, ");
            sbNativeQuery.append("notafiscalservico.valortotaldesconto, ");
            sbNativeQuery.append("notafiscalservico.valortotaliss, ");
            sbNativeQuery.append("notafiscalservico.handletecnospeed, ");
            sbNativeQuery.append("notafiscalservico.mensagemretornotecnospeed ");
            sbNativeQuery.append("FROM notafiscal.notafiscalservico ");
            // The LEFT JOINs keep notes that have no tomador or no lote; for those notes,
            // nomefantasia or numerolote comes back null.
            sbNativeQuery.append("LEFT JOIN clientefornecedor ");
            sbNativeQuery.append("ON clientefornecedor.id = notafiscalservico.tomador_id ");
            sbNativeQuery.append("LEFT JOIN notafiscal.lotenfse ");
            sbNativeQuery.append("ON lotenfse.id = notafiscalservico.lotenfse_id ");
            sbNativeQuery.append("WHERE notafiscalservico.empresa_id = ?empresa ");
            sbNativeQuery.append("AND notafiscalservico.ambienteemissao = ?ambiente ");

            // The date condition is added only when both bounds are given. Otherwise every note of
            // the company in that environment is listed.
            if (dataInicial != null && dataFinal != null) {
                // Casting to date compares whole days; the start date is bound at midnight so its whole day is included.
                sbNativeQuery.append("AND (notafiscalservico.dataemissaorps::date between ?di and ?df ) ");
            }

            sbNativeQuery.append("ORDER BY notafiscalservico.id DESC ");

            // No result class is passed to createNativeQuery, so each row arrives as an array of
            // the twelve selected columns in the order appended above, not as a mapped
            // NotaFiscalServico.
            final Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString());
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
            // di and df are bound under the same condition that appended their placeholders; df is
            // bound exactly as received.
            if (dataInicial != null && dataFinal != null) {
                q.setParameter("di", DateHelper.zerarHoras(dataInicial)).setParameter("df", dataFinal);
            }
            // The environment column is compared as text, so the enum is bound through toString().
            // A null ambiente throws inside this try and ends in the empty list below.
            q.setParameter("ambiente", ambiente.toString());

            return q.getResultList();
        }
        catch (final Exception e) {
            // Any failure, SQL errors included, is logged with its stack trace and turned into an
            // empty list, which callers see the same as finding no notes.
            log.error(new StringBuilder("Ocorreu um erro ao fazer a consulta das Notas Fiscais de Serviço: ").append(e.getMessage())
                    .toString(), e);

            return Lists.newArrayList();
        }
    }
}
