/*
 * Reads and writes Orcamento entities and their ItemOrcamento rows through the JPA EntityManager
 * inherited from EclipselinkRepository. Writes go through saveOrUpdate and delete, both under
 * @Transactional. Every other method builds a JPQL or native SQL query, binds its parameters and
 * returns entities, Object[] rows, a number or null. Queries limited to one company take it from
 * EmpresaHelper.getEmpresaLogada() or from a parameter, while find, findByOrcamentosVencido,
 * findItensByOrcamento, getUltimosOrcamentosByCliente and findByNotaFiscal apply no company
 * filter.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.orcamento.OrcamentoRepository;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;

import com.google.common.collect.Lists;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class OrcamentoRepositoryImpl extends EclipselinkRepository implements OrcamentoRepository {

    /**
     * A non-null id means the budget is treated as existing and merged, otherwise it is persisted.
     * merge returns a managed copy that is discarded here, so after an update the caller's
     * instance is still not the managed one.
     */
    @Override
    @Transactional(log = true)
    public void saveOrUpdate(Orcamento modelo) {
        if (modelo.getId() != null)
            getEntityManager().merge(modelo);
        else
            getEntityManager().persist(modelo);
    }

    /**
     * remove only accepts an instance managed by the current EntityManager; JPA throws
     * IllegalArgumentException for a detached one, such as a budget loaded in an earlier
     * transaction.
     */
    @Override
    @Transactional
    public void delete(Orcamento modelo) {
        getEntityManager().remove(modelo);
    }

    /**
     * No catch here, so an id with no row makes getSingleResult throw NoResultException to the
     * caller, unlike findByNumero which returns null.
     */
    public Orcamento find(Long id) {
        Query q = getEntityManager().createQuery("select o from Orcamento o where o.id = :id");
        q.setParameter("id", id);
        skipCache(q);
        return (Orcamento) q.getSingleResult();
    }

    /**
     * Lists the budgets of the company from EmpresaHelper.getEmpresaLogada(), highest
     * numeroOrcamento first.
     */
    public List<Orcamento> findAll() {
        Query q = getEntityManager().createQuery(
                "select o from Orcamento o where o.empresa = :empresa order by o.numeroOrcamento DESC");
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        skipCache(q);
        return q.getResultList();
    }

    /**
     * tipoData is spliced into the JPQL as an Orcamento property name, so it must name a date
     * attribute or query creation fails; e.g. "validade" yields o.validade BETWEEN the two bounds,
     * both ends included.
     */
    public List<Orcamento> findAllEmpresaPeriodo(final Empresa empresa, final Date dtInicial, final Date dtFinal, final String tipoData) {

        StringBuilder query =  new StringBuilder("select o from Orcamento o where o.empresa = :empresa and o.")
                .append(tipoData)
                .append(" BETWEEN cast(:dtInicial as date) and cast(:dtFinal as date) order by o.numeroOrcamento DESC");

        Query q = getEntityManager().createQuery(query.toString());
        q.setParameter("empresa", empresa);
        q.setParameter("dtInicial", dtInicial);
        q.setParameter("dtFinal", dtFinal);
        skipCache(q);
        return q.getResultList();
    }

    /**
     * Returns the highest numeroOrcamento of the current company, or 0 when there is none. An
     * aggregate over zero rows yields one row holding null rather than no row, so the null check
     * is what covers a company with no budgets: max gives null and 0L comes back. Any other
     * exception is logged and also ends in 0L.
     */
    public Long getUltimoNumero() {
        try {
            Query q = this.createQuery("select max(o.numeroOrcamento) from Orcamento o where o.empresa = :empresa");
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

            final Long numero = (Long)q.getSingleResult();
            if (numero != null) {
                return numero;
            }

            return 0L;
        } catch (NoResultException e) {
            log.info("Não foi possível encontrar o último número de orçamento. Já foi feito algum orçamento?");
            log.debug(e);
            return 0L;
        } catch (Exception e) {
            log.error("Ocorreu um erro ao buscar o último número de orçamento.", e);
        }

        return 0L;
    }

    /**
     * Only budgets still open (fechado = false) of the current company match; a closed or unknown
     * number is logged and gives null. A number matching more than one open budget makes
     * getSingleResult throw NonUniqueResultException, which is not caught.
     */
    public Orcamento findByNumero(Long numeroOrcamento) {
        try {
            Query q = getEntityManager().createQuery(
                    "select o from Orcamento o where o.numeroOrcamento = :numero and o.fechado = false and o.empresa = :empresa");
            q.setParameter("numero", numeroOrcamento);
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
            return (Orcamento) q.getSingleResult();
        } catch (NoResultException e) {
            log.info("Não foi possível encontrar o orçamento número " + numeroOrcamento);
            log.debug(e);
        }

        return null;
    }

    public List<Orcamento> findByOrcamentosVencido() {
        try {
            // Selects unclosed budgets whose validade is before today's date in every company,
            // since no empresa condition is added; a budget valid until today is not included yet.
            Query q = getEntityManager().createQuery("select o from Orcamento o where o.fechado = false " +
                    "and o.validade < CURRENT_DATE order by o.id, o.validade, o.id ");

            return q.getResultList();
        } catch (NoResultException e) {
            log.info("Nenhum orçamento vencido encontrado");
            log.debug(e);
        }

        return Lists.newArrayList();
    }

    @SuppressWarnings("unchecked")
    public List<Orcamento> findVincendos() {
        // The window runs from the current instant to the same instant seven days later, e.g.
        // called at 10:00 on the 3rd it covers validade from 10:00 on the 3rd to 10:00 on the
        // 10th, both ends included by BETWEEN.
        Calendar semana = Calendar.getInstance();
        semana.add(Calendar.WEEK_OF_YEAR, 1);

        Query q = createQuery("select p from Orcamento p where p.validade between :atual and :semana "+
                "and p.statusOrcamento = :status and p.empresa = :empresa");

        q.setParameter("atual", new Date());
        q.setParameter("semana", semana.getTime());
        // Only budgets of the current company whose statusOrcamento is Status.ABERTO are returned.
        q.setParameter("status", Status.ABERTO);
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        return q.getResultList();
    }

    /**
     * Native SQL variant of findVincendos that returns Object[] rows of id, numeroOrcamento,
     * valorTotal, statusOrcamento and nomefantasia in that order, sorted by validade. The LEFT
     * JOIN keeps budgets without a cliente, whose nomefantasia comes back null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<Object[]> findVincendosViewPainel() {
        Calendar semana = Calendar.getInstance();
        semana.add(Calendar.WEEK_OF_YEAR, 1);

        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT ");
        sbQuery.append("o.id, ");
        sbQuery.append("o.numeroOrcamento, ");
        sbQuery.append("o.valorTotal, ");
        sbQuery.append("o.statusOrcamento, ");
        sbQuery.append("cf.nomefantasia ");
        sbQuery.append("FROM notafiscal.Orcamento o ");
        sbQuery.append("LEFT JOIN ClienteFornecedor cf ON o.cliente_id = cf.id ");
        sbQuery.append("WHERE ");
        sbQuery.append("o.validade BETWEEN ");
        sbQuery.append("?hoje AND ?semana ");
        sbQuery.append("AND o.statusOrcamento = ?status ");
        sbQuery.append("AND o.empresa_id = ?empresa ");
        sbQuery.append("ORDER BY o.validade ");

        Query q = createNativeQuery(sbQuery.toString());
        q.setParameter("hoje", new Date());
        q.setParameter("semana", semana.getTime());
        // A native query binds plain column values, so the status is passed as the enum name
        // string and the company as its id instead of the entity objects JPQL would take.
        q.setParameter("status", Status.ABERTO.name());
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

        return q.getResultList();
    }

    /**
     * Items are matched by the id of their owning budget; an unknown id gives an empty list.
     */
    public List<ItemOrcamento> findItensByOrcamento(final Long id) {
        Query q = this.createQuery("select p from ItemOrcamento p where p.orcamento.id = :id ");
        q.setParameter("id", id);
        skipCache(q);

        return q.getResultList();
    }



    /**
     * Returns at most quantidadeResultados budgets of the given client, newest log.dataCadastro
     * first, taken from every company since no empresa condition is applied.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<Orcamento> getUltimosOrcamentosByCliente(final ClienteFornecedor clifor, final int quantidadeResultados) {
        try {
            Query q = createQuery("SELECT o FROM Orcamento o WHERE o.cliente = :clifor ORDER BY o.log.dataCadastro DESC");
            q.setParameter("clifor", clifor);
            q.setMaxResults(quantidadeResultados);
            refreshCache(q);

            return q.getResultList();
        } catch (NoResultException e) {
            log.info("Nenhum orçamento feito para o cliente");
            log.debug(e);
        }

        return Collections.emptyList();
    }


    /**
     * Native SQL listing for the current company, newest id first, with optional filters: dates
     * only when both bounds are non-null, status when statusFilter is non-null and seller when
     * vendedor is non-null. createNativeQuery gets no result class, so each element is an Object[]
     * of the 14 selected columns in select order, passed through the unchecked List<Orcamento>
     * type. Any exception is logged and an empty list is returned.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<Orcamento> findAllOptimized(Date dataInicial, Date dataFinal, String tipoData, String statusFilter, Funcionario vendedor) {
        try {
            StringBuilder sbNativeQuery = new StringBuilder();
            sbNativeQuery.append("SELECT DISTINCT ");
            sbNativeQuery.append("orcamento.id, ");
            sbNativeQuery.append("orcamento.statusorcamento, ");
            sbNativeQuery.append("orcamento.dataemissao, ");
            sbNativeQuery.append("orcamento.numeroorcamento, ");
            sbNativeQuery.append("orcamento.validade, ");
            sbNativeQuery.append("orcamento.nome, ");
            sbNativeQuery.append("orcamento.cpf, ");
            sbNativeQuery.append("orcamento.valortotal, ");
            sbNativeQuery.append("orcamento.observacao, ");
            sbNativeQuery.append("ordemservico.numeroordem, ");
            sbNativeQuery.append("pedido.numeropedido, ");
            sbNativeQuery.append("orcamento.datacadastro, ");
            sbNativeQuery.append("orcamento.equipamento_id, ");
            sbNativeQuery.append("usuario.nome ");
            sbNativeQuery.append("FROM notafiscal.orcamento ");
            sbNativeQuery.append("LEFT JOIN ordemservico ");
            sbNativeQuery.append("ON ordemservico.id = orcamento.ordemservico_id ");
            sbNativeQuery.append("LEFT JOIN pedido ");
            sbNativeQuery.append("ON pedido.id = orcamento.pedido_id ");
            sbNativeQuery.append("LEFT JOIN funcionario ");
            sbNativeQuery.append("ON funcionario.id = orcamento.vendedor_id ");
            sbNativeQuery.append("LEFT JOIN usuario on orcamento.usuarioalteracao_id = usuario.id ");
            sbNativeQuery.append("WHERE orcamento.empresa_id = ?empresa ");

            if(dataInicial != null && dataFinal != null) {
                // tipoData is inserted as a column name and the column value is cast to date with
                // PostgreSQL's ::date before the BETWEEN, so its time of day does not affect the
                // match.
                sbNativeQuery.append("AND orcamento.").append(tipoData).append("::date BETWEEN ?di AND ?df ");
            }
            if(statusFilter != null) { sbNativeQuery.append("AND orcamento.statusorcamento = ?status "); }
            // The seller filter also keeps budgets with no seller, because the LEFT JOIN leaves
            // funcionario.id null for them.
            if(vendedor != null) { sbNativeQuery.append("AND (funcionario.id = ?vendedor OR funcionario.id is null) "); }
            sbNativeQuery.append("ORDER BY orcamento.id DESC ");

            final Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString());

            // Each parameter is bound under the same condition that appended its placeholder
            // above; the two blocks have to stay in step when a filter is added or changed.
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
            if(dataInicial != null && dataFinal != null) {
                q.setParameter("di", dataInicial).setParameter("df", dataFinal);
            }
            if(statusFilter != null) { q.setParameter("status", statusFilter.toString()); }
            if(vendedor != null) { q.setParameter("vendedor", vendedor.getId()); }

            return q.getResultList();
        } catch (Exception e) {
            log.error("Ocorreu um erro ao fazer a consulta dos orçamentos: " + e.getMessage(), e);
        }

        return Lists.newArrayList();
    }

    /**
     * Returns the budget linked to the given fiscal note, or null after logging when none is
     * linked; more than one match makes getSingleResult throw NonUniqueResultException.
     */
    @Override
    public Orcamento findByNotaFiscal(NotaFiscal nota) {
        try {
            Query q = getEntityManager().createQuery("select o from Orcamento o where o.notaFiscal = :nota ");
            q.setParameter("nota", nota);

            return (Orcamento) q.getSingleResult();
        } catch (NoResultException e) {
            log.info("Não foi possível encontrar o orçamento para nota " + nota.toString());
            log.debug(e);
        }

        return null;
    }

}
