/*
 * Persists, deletes and queries bank movements (MovimentacaoBancaria) through the EclipseLink
 * EntityManager. Most queries scope to the logged-in company via EmpresaHelper, except
 * findAll(Empresa) and findAllPeriodo, which use the company passed in, and findBySalario, which
 * has no company filter. The period reports build JPQL strings clause by clause, then bind
 * parameters under the same conditions, so each optional clause and its binding must be kept in
 * step. findAllOptimized is a native SQL report that returns flat column rows instead of entities
 * and swallows errors into an empty list.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.StatusMovimentoEnum;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancariaRepository;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.salario.LancamentoSalario;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class MovimentacaoBancariaRepositoryImpl extends EclipselinkRepository implements MovimentacaoBancariaRepository {

    /**
     * A null id means insert (persist), otherwise merge; the merged managed copy is not returned,
     * so the passed object stays detached after an update.
     */
    @Override
    @Transactional(log = true)
    public void saveOrUpdate(MovimentacaoBancaria modelo) {
        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }
    }

    /**
     * remove only accepts a managed entity; a detached instance makes the EntityManager throw
     * IllegalArgumentException.
     */
    @Override
    @Transactional
    public void delete(MovimentacaoBancaria modelo) {
        getEntityManager().remove(modelo);
    }

    /**
     * Reverts a movement in one transaction. A linked cheque, if given, goes back to A_COMPENSAR
     * and is merged. A linked cash movement, if given, is removed. The bank movement is removed
     * last. Either of cheque or movCaixa may be null and is then skipped.
     */
    @Override
    @Transactional
    public void deleteMov(MovimentacaoBancaria mov, Cheque cheque, MovimentacaoCaixa movCaixa) {

        if (cheque != null) {
            cheque.setStatus(Cheque.StatusCheque.A_COMPENSAR);
            getEntityManager().merge(cheque);
        }

        if (movCaixa != null) {
            getEntityManager().remove(movCaixa);
        }
        getEntityManager().remove(mov);

    }

    /**
     * Removes a transfer and its mirror movement together in one transaction, so neither side is
     * left without the other.
     */
    @Override
    @Transactional
    public void deleteContrapartida(MovimentacaoBancaria mov, MovimentacaoBancaria movContrapartida) {
        getEntityManager().remove(movContrapartida);
        getEntityManager().remove(mov);
    }

    /**
     * Finds the mirror side of a transfer by exact match on account, origin account, amount and
     * date within the logged-in company. The date is compared with =, so it must equal the stored
     * value exactly. No match returns null silently; more than one match makes getSingleResult
     * throw NonUniqueResultException, which is not caught.
     */
    @Override
    public MovimentacaoBancaria findContrapartidaOrigem(Conta conta, Conta contaOrigem, BigDecimal valor, Date data) {
        try {
            Query q = getEntityManager().createQuery("select m from MovimentacaoBancaria m where m.conta = :conta and m.contaOrigem = :contaOrigem and m.valor = :valor and m.dataMovimentacao = :data and m.empresa = :empresa");
            q.setParameter("conta", conta);
            q.setParameter("contaOrigem", contaOrigem);
            q.setParameter("valor", valor);
            q.setParameter("data", data);
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
            return (MovimentacaoBancaria) q.getSingleResult();
        } catch (NoResultException e) {

        }
        return null;
    }

    /**
     * Same as findContrapartidaOrigem, but matches on contaDestino for the other direction of the
     * transfer.
     */
    @Override
    public MovimentacaoBancaria findContrapartidaDestino(Conta conta, Conta contaDestino, BigDecimal valor, Date data) {
        try {
            Query q = getEntityManager().createQuery("select m from MovimentacaoBancaria m where m.conta = :conta and m.contaDestino = :contaDestino and m.valor = :valor and m.dataMovimentacao = :data and m.empresa = :empresa");
            q.setParameter("conta", conta);
            q.setParameter("contaDestino", contaDestino);
            q.setParameter("valor", valor);
            q.setParameter("data", data);
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
            return (MovimentacaoBancaria) q.getSingleResult();
        } catch (NoResultException e) {

        }
        return null;
    }

    /**
     * No NoResultException handling here: an unknown id propagates the exception instead of
     * returning null.
     */
    @Override
    public MovimentacaoBancaria find(Long id) {
        Query q = getEntityManager().createQuery("select m from MovimentacaoBancaria m where m.id = :id");
        q.setParameter("id", id);
        return (MovimentacaoBancaria) q.getSingleResult();
    }

    @Override
    public List<MovimentacaoBancaria> findAll() {
        Query q = getEntityManager().createQuery("select m from MovimentacaoBancaria m where m.empresa = :emp");
        q.setParameter("emp", EmpresaHelper.getEmpresaLogada());
        return q.getResultList();
    }

    /**
     * Uses the given company instead of the logged-in one, ordered oldest first.
     */
    @Override
    public List<MovimentacaoBancaria> findAll(Empresa empresa) {
        Query q = getEntityManager().createQuery("select m from MovimentacaoBancaria m where m.empresa = :empresa order by m.dataMovimentacao asc");
        q.setParameter("empresa", empresa);
        return q.getResultList();
    }

    /**
     * Looks up the first non-reversed (status not ESTORNO) movement, oldest first. It uses the
     * single bill when contaPagarReceber is non-null, otherwise the grouped bills. The query runs
     * twice: getResultList checks for emptiness so getSingleResult never hits NoResultException,
     * and setMaxResults(1) keeps it from seeing more than one row.
     */
    @Override
    public MovimentacaoBancaria findMovimentacaoBancariaConta(ContaPagarReceber contaPagarReceber, ContasAgrupadas contasAgrupadas) {

        if (contaPagarReceber != null) {
            Query q = getEntityManager().createQuery("select m from MovimentacaoBancaria m where m.empresa = :empresa and m.contaPagarReceber = :contaPagarReceber and m.status <> :status order by m.dataMovimentacao asc");
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
            q.setParameter("contaPagarReceber", contaPagarReceber);
            q.setParameter("status", StatusMovimentoEnum.ESTORNO);
            q.setMaxResults(1);

            if (q.getResultList().isEmpty()) {
                return null;
            }
            return (MovimentacaoBancaria) q.getSingleResult();

        } else {
            // Reached whenever contaPagarReceber is null, so a null contasAgrupadas is bound as
            // is.
            Query q = getEntityManager().createQuery("select m from MovimentacaoBancaria m where m.empresa = :empresa and m.contaAgrupada = :contasAgrupadas and m.status <> :status order by m.dataMovimentacao asc");
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
            q.setParameter("contasAgrupadas", contasAgrupadas);
            q.setParameter("status", StatusMovimentoEnum.ESTORNO);
            q.setMaxResults(1);
            if (q.getResultList().isEmpty()) {
                return null;
            }
            return (MovimentacaoBancaria) q.getSingleResult();
        }
    }

    /**
     * Period report for one movement type. Each of ini, fin, conta and formaPg adds its clause
     * only when present, and the matching setParameter below uses the same test. A clause without
     * a binding, or a binding without a clause, makes the query fail. The company bound is the
     * logged-in one from EmpresaHelper, not the empresaLogada argument.
     */
    @Override
    public List<MovimentacaoBancaria> findMovimentacaoBancariaByTipo(Empresa empresaLogada, String tipo, Date ini, Date fin, Conta conta, List<FormaPagamentoEnum> formaPg) {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("select m ");
        stringBuilder.append("from MovimentacaoBancaria m ");
        stringBuilder.append("where m.empresa = :empresa ");
        stringBuilder.append("and (m.tipoMovimentacao = :tipo) ");

        if (ini != null) {
            stringBuilder.append("and (m.dataMovimentacao >= :ini) ");
        }

        if (fin != null) {
            stringBuilder.append("and (m.dataMovimentacao <= :fin) ");
        }

        if (conta != null) {
            stringBuilder.append(" and m.conta = :conta ");
        }

        // An empty list is treated like null; an IN with no values would be invalid JPQL.
        if (formaPg != null && !formaPg.isEmpty()) {
            stringBuilder.append(" and m.formaPagamento in :formas ");
        }
        // Always drops reversal rows (those pointing to a movimentacaoEstorno) and cancelled rows,
        // so only live movements of the type are listed.
        stringBuilder.append(" and m.movimentacaoEstorno is null ");
        stringBuilder.append(" and m.status != :status ");
        stringBuilder.append("order by m.dataMovimentacao asc");

        Query q = getEntityManager().createQuery(stringBuilder.toString());
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        q.setParameter("tipo", tipo);
        if (ini != null) {
            // The start bound is truncated to midnight and the end bound is pushed to the last
            // hour of its day, so the whole final day is included.
            q.setParameter("ini", DateHelper.zerarHoras(ini));
        }

        if (fin != null) {
            q.setParameter("fin", DateHelper.ultimaHoras(fin));
        }
        if (conta != null) {
            q.setParameter("conta", conta);
        }

        if (formaPg != null && !formaPg.isEmpty()) {
            q.setParameter("formas", formaPg);
        }

        // Bound unconditionally because the status clause is always appended.
        q.setParameter("status", StatusMovimentoEnum.CANCELAMENTO);

        return q.getResultList();

    }

    /**
     * Lists only CANCELAMENTO movements of the logged-in company, with the same optional period,
     * account and payment-form filters and day-widened bounds as the other period queries.
     */
    @Override
    public List<MovimentacaoBancaria> findMovimentacaoBancariaCancelada(Date ini, Date fin, Conta conta, List<FormaPagamentoEnum> formaPg) {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("select m ");
        stringBuilder.append("from MovimentacaoBancaria m ");
        stringBuilder.append("where m.empresa = :empresa ");

        if (ini != null) {
            stringBuilder.append("and (m.dataMovimentacao >= :ini) ");
        }

        if (fin != null) {
            stringBuilder.append("and (m.dataMovimentacao <= :fin) ");
        }

        if (conta != null) {
            stringBuilder.append(" and m.conta = :conta ");
        }

        if (formaPg != null && !formaPg.isEmpty()) {
            stringBuilder.append(" and m.formaPagamento in :formas ");
        }

        stringBuilder.append(" and m.status = :status ");
        stringBuilder.append("order by m.dataMovimentacao asc");

        Query q = getEntityManager().createQuery(stringBuilder.toString());
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        if (ini != null) {
            q.setParameter("ini", DateHelper.zerarHoras(ini));
        }

        if (fin != null) {
            q.setParameter("fin", DateHelper.ultimaHoras(fin));
        }
        if (conta != null) {
            q.setParameter("conta", conta);
        }

        if (formaPg != null && !formaPg.isEmpty()) {
            q.setParameter("formas", formaPg);
        }

        q.setParameter("status", StatusMovimentoEnum.CANCELAMENTO);
        return q.getResultList();
    }

    /**
     * Lists only movements that reference a reversal (movimentacaoEstorno not null), with no
     * status filter, so the status of those rows does not matter.
     */
    @Override
    public List<MovimentacaoBancaria> findMovimentacaoBancariaEstorno(
            Date ini, Date fin, Conta conta, List<FormaPagamentoEnum> formaPg) {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("select m ");
        stringBuilder.append("from MovimentacaoBancaria m ");
        stringBuilder.append("where m.empresa = :empresa ");

        stringBuilder.append("and (m.movimentacaoEstorno is not null) ");

        if (ini != null) {
            stringBuilder.append("and (m.dataMovimentacao >= :ini) ");
        }

        if (fin != null) {
            stringBuilder.append("and (m.dataMovimentacao <= :fin) ");
        }

        if (conta != null) {
            stringBuilder.append(" and m.conta = :conta ");
        }

        if (formaPg != null && !formaPg.isEmpty()) {
            stringBuilder.append(" and m.formaPagamento in :formas ");
        }

        stringBuilder.append("order by m.dataMovimentacao asc");

        Query q = getEntityManager().createQuery(stringBuilder.toString());
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

        if (ini != null) {
            q.setParameter("ini", DateHelper.zerarHoras(ini));
        }

        if (fin != null) {
            q.setParameter("fin", DateHelper.ultimaHoras(fin));
        }
        if (conta != null) {
            q.setParameter("conta", conta);
        }

        if (formaPg != null && !formaPg.isEmpty()) {
            q.setParameter("formas", formaPg);
        }

        return q.getResultList();
    }

    /**
     * Full statement for the given company. ocultarCancelamentos drops CANCELAMENTO rows and
     * ocultarEstornos drops ESTORNO rows; each flag adds one clause and one binding, so with both
     * false every status is returned.
     */
    @Override
    public List<MovimentacaoBancaria> findAllPeriodo(Empresa empresa, Date dtInicial, Date dtFinal,
            Conta conta, List<FormaPagamentoEnum> formaPg, boolean ocultarCancelamentos, boolean ocultarEstornos) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("select m ");
        stringBuilder.append("from MovimentacaoBancaria m ");

        stringBuilder.append("where m.empresa = :empresa ");

        if (dtInicial != null) {
            stringBuilder.append(" and (m.dataMovimentacao >= :ini) ");
        }
        if (dtFinal != null) {
            stringBuilder.append(" and (m.dataMovimentacao <= :fin) ");
        }

        if (conta != null) {
            stringBuilder.append(" and m.conta = :conta ");
        }

        if (formaPg != null && !formaPg.isEmpty()) {
            stringBuilder.append(" and m.formaPagamento in :formas ");
        }

        // Both exclusions compare the same status column, so they combine with AND into "neither
        // cancelled nor reversed".
        if (ocultarCancelamentos) {
            stringBuilder.append(" and m.status != :status ");
        }

        if (ocultarEstornos) {
            stringBuilder.append(" and m.status != :statusEstorno ");
        }

        stringBuilder.append("order by m.dataMovimentacao asc");

        Query q = getEntityManager().createQuery(stringBuilder.toString());
        q.setParameter("empresa", empresa);
        if (dtInicial != null) {
            q.setParameter("ini", DateHelper.zerarHoras(dtInicial));
        }

        if (dtFinal != null) {
            // As in the other period queries, the end date is pushed to the last hour of the day
            // so the whole final day is included.
            q.setParameter("fin", DateHelper.ultimaHoras(dtFinal));
        }
        if (conta != null) {
            q.setParameter("conta", conta);
        }

        if (formaPg != null && !formaPg.isEmpty()) {
            q.setParameter("formas", formaPg);
        }

        if (ocultarCancelamentos) {
            q.setParameter("status", StatusMovimentoEnum.CANCELAMENTO);
        }

        if (ocultarEstornos) {
            q.setParameter("statusEstorno", StatusMovimentoEnum.ESTORNO);
        }

        return q.getResultList();
    }

    /**
     * No company filter. When a salary entry has several movements, descending id order plus
     * setMaxResults(1) returns the one with the highest id; none yields null.
     */
    @Override
    public MovimentacaoBancaria findBySalario(LancamentoSalario salario) {
        try {
            Query q = getEntityManager().createQuery("select c from MovimentacaoBancaria c where c.lancamentoSalario = :lancamentoSalario order by c.id desc");
            q.setParameter("lancamentoSalario", salario);
            q.setMaxResults(1);
            return (MovimentacaoBancaria) q.getSingleResult();
        } catch (NoResultException e) {
            return null;

        }
    }

    /**
     * Company-scoped lookup of the movement tied to a received cheque. As in
     * findMovimentacaoBancariaConta, the query runs twice to return null rather than throw; with
     * no ordering, any one of several matches may come back.
     */
    @Override
    public MovimentacaoBancaria findMovimentacaoBancariaChequeRecebido(ChequeRecebido chequeRecebido) {
        Query q = getEntityManager().createQuery("select m from MovimentacaoBancaria m where m.empresa = :empresa and m.chequeRecebido = :chequeRecebido ");
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        q.setParameter("chequeRecebido", chequeRecebido);
        q.setMaxResults(1);

        if (q.getResultList().isEmpty()) {
            return null;
        }
        return (MovimentacaoBancaria) q.getSingleResult();
    }

    /**
     * Native SQL report that skips entity loading. Despite the declared type, each element is an
     * Object[] row in the SELECT order: id, status, type, date, "code - digit" of the account,
     * account description, amount, origin, group and nature of the movement, supplier trade name,
     * note, user name, then group and nature of the linked bill. Any exception is logged and an
     * empty list is returned, so callers cannot tell a failure from no data.
     */
    @Override
    public List<MovimentacaoBancaria> findAllOptimized(Date dataInicial, Date dataFinal, Conta conta,
            boolean ocultarCancelamentos, boolean ocultarEstornos, List<FormaPagamentoEnum> listFormaPagamento,
            String tipo, boolean canceladas, boolean estornadas) {

        try {
            final StringBuilder sbNativeQuery = new StringBuilder();

            sbNativeQuery.append("SELECT DISTINCT ");
            sbNativeQuery.append("movimentacaobancaria.id, ");
            sbNativeQuery.append("movimentacaobancaria.status, ");
            sbNativeQuery.append("movimentacaobancaria.tipomovimentacao, ");
            sbNativeQuery.append("movimentacaobancaria.datamovimentacao, ");
            sbNativeQuery.append("conta.codigoconta || ' - ' || conta.digitoconta, ");
            sbNativeQuery.append("conta.descricao, ");
            sbNativeQuery.append("movimentacaobancaria.valor, ");
            sbNativeQuery.append("movimentacaobancaria.origem, ");
            sbNativeQuery.append("gdr.descricao, ");
            sbNativeQuery.append("nat.descricao, ");
            sbNativeQuery.append("clientefornecedor.nomefantasia, ");
            sbNativeQuery.append("movimentacaobancaria.observacao, ");
            sbNativeQuery.append("usuario.nome, ");
            sbNativeQuery.append("gdr2.descricao, ");
            sbNativeQuery.append("nat2.descricao ");
            sbNativeQuery.append("FROM public.movimentacaobancaria ");

            // LEFT JOINs keep movements that lack a supplier, account, group, nature, user or
            // bill, with nulls in those columns.
            sbNativeQuery.append("LEFT JOIN clientefornecedor ");
            sbNativeQuery.append("ON clientefornecedor.id = movimentacaobancaria.clientefornecedor_id ");

            sbNativeQuery.append("LEFT JOIN conta ");
            sbNativeQuery.append("ON conta.id = movimentacaobancaria.conta_id ");

            sbNativeQuery.append("LEFT JOIN grupodespesareceita gdr ");
            sbNativeQuery.append("ON gdr.id = movimentacaobancaria.grupo_id ");

            sbNativeQuery.append("LEFT JOIN natureza nat ");
            sbNativeQuery.append("ON nat.id = movimentacaobancaria.natureza_id ");

            sbNativeQuery.append("LEFT JOIN usuario ");
            sbNativeQuery.append("ON usuario.id = movimentacaobancaria.usuarioalteracao_id ");

            sbNativeQuery.append("LEFT JOIN contapagarreceber ");
            sbNativeQuery.append("ON contapagarreceber.id = movimentacaobancaria.contapagarreceber_id ");

            // The second group and nature pair comes through the linked bill, so a movement can
            // show its own classification and that of its bill side by side.
            sbNativeQuery.append("LEFT JOIN grupodespesareceita gdr2 ");
            sbNativeQuery.append("ON gdr2.id = contapagarreceber.grupodespesareceita_id ");

            sbNativeQuery.append("LEFT JOIN natureza nat2 ");
            sbNativeQuery.append("ON nat2.id = contapagarreceber.natureza_id ");

            // The company is bound by its id because native SQL compares raw foreign key columns,
            // not entities.
            sbNativeQuery.append("WHERE movimentacaobancaria.empresa_id = ?empresa ");

            // Applied only when both ends are given. Casting to ::date compares whole days, so the
            // raw dates are bound without DateHelper; with di and df on the same day, every
            // movement of that day matches.
            if (dataInicial != null && dataFinal != null) {
                sbNativeQuery.append("AND (movimentacaobancaria.datamovimentacao::date between ?di and ?df ) ");
            }

            if (conta != null) {
                sbNativeQuery.append("AND conta.id = ?conta ");
            }

            // A request for cancelled or reversed rows overrides the matching hide flag, since
            // excluding a status and then requiring it would return nothing.
            if (ocultarCancelamentos && !canceladas) {
                sbNativeQuery.append("AND movimentacaobancaria.status != ?statusCancelamento ");
            }

            if (ocultarEstornos && !estornadas) {
                sbNativeQuery.append("AND movimentacaobancaria.status != ?statusEstorno ");
            }

            // Enum names are inlined as quoted literals instead of bound: with values X and Y the
            // joiner gives X','Y, and the surrounding quotes turn it into ('X','Y').
            if (listFormaPagamento != null && !listFormaPagamento.isEmpty()) {
                String listForma = listFormaPagamento.stream().map(Enum::toString).collect(Collectors.joining("','"));
                sbNativeQuery.append("AND movimentacaobancaria.formapagamento in ('" + listForma + "') ");
            }

            if (tipo != null) {
                sbNativeQuery.append("AND movimentacaobancaria.tipomovimentacao = ?tipo ");
            }

            // When both canceladas and estornadas are true, the binding below picks CANCELAMENTO,
            // so only cancelled rows are returned.
            if (canceladas || estornadas) {
                sbNativeQuery.append("AND movimentacaobancaria.status = ?status ");
            }

            // Newest ids first, unlike the JPQL period queries, which sort by date ascending.
            sbNativeQuery.append("ORDER BY movimentacaobancaria.id DESC ");

            Query q = this.getEntityManager().createNativeQuery(sbNativeQuery.toString());
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

            if (dataInicial != null && dataFinal != null) {
                // Bound as the raw Date values; the ::date cast in the clause does the day
                // truncation.
                q.setParameter("di", dataInicial).setParameter("df", dataFinal);
            }

            if (conta != null) {
                q.setParameter("conta", conta.getId());
            }

            if (ocultarCancelamentos) {
                q.setParameter("statusCancelamento", StatusMovimentoEnum.CANCELAMENTO.toString());
            }

            if (ocultarEstornos) {
                q.setParameter("statusEstorno", StatusMovimentoEnum.ESTORNO.toString());
            }

            if (tipo != null) {
                q.setParameter("tipo", tipo);
            }

            // Mirrors the status = clause appended above under the same condition.
            if (canceladas || estornadas) {
                q.setParameter("status", canceladas ? StatusMovimentoEnum.CANCELAMENTO.toString() : StatusMovimentoEnum.ESTORNO.toString());
            }

            return q.getResultList();
        } catch (Exception e) {
            this.log.error("Ocorreu um erro ao fazer a consulta das movimentações bancárias: " + e.getMessage(), e);
            // Guava's newArrayList gives a new mutable empty list on each failure.
            return Lists.newArrayList();
        }
    }
}
