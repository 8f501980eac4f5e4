/*
 * Persists consignments through the shared entity manager and reads them back with JPQL and native
 * SQL queries. Every list query keeps only rows whose company is null or equals the company from
 * EmpresaHelper.getEmpresaLogada(), so a logged-in company must be set before calling them. A
 * consignment counts as returned when any ConsignacaoDevolucao row points at it. It counts as not
 * canceled when its cancelada flag is null or false, and these two tests recur across the queries.
 * The report methods build native SQL text step by step and append optional filters. They then
 * bind named parameters on the Query, so every placeholder appended must get a matching
 * setParameter call.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.Consignacao;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ConsignacaoRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.VelvonorEntityManager;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;

public class ConsignacaoRepositoryImpl extends EclipselinkRepository implements ConsignacaoRepository{

    @Override
    @Transactional(log = true)
    public void saveOrUpdate(Consignacao modelo) {

        // A null id marks a new consignment, which is persisted; any other id goes through merge,
        // which copies the state onto a managed instance rather than attaching the argument
        // itself.
        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);

        } else {
            getEntityManager().persist(modelo);

        }

    }

    @Override
    @Transactional
    public void delete(Consignacao modelo) {
        getEntityManager().remove(modelo);
    }

    @Override
    public Consignacao find(Long id) {
        // Runs on the isolated entity manager instead of getEntityManager(), with no company
        // filter; getSingleResult throws NoResultException when the id matches nothing, so a
        // missing id surfaces as an exception, not null.
        Query q = VelvonorEntityManager.getIsolatedEntityManager().createQuery("select c from Consignacao c where c.id = :id");
        q.setParameter("id", id);
        refreshCache(q);
        return (Consignacao) q.getSingleResult();
    }

    @Override
    public List<Consignacao> findAll() {
        // Unlike the other list queries, this one keeps canceled and returned consignments.
        Query q = getEntityManager().createQuery("select c from Consignacao c where (c.empresa is null or c.empresa = :empresa)");
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        return q.getResultList();
    }

    @Override
    public List<Consignacao> findAllNaoDevolvidos() {
        // Open here means not canceled and with no devolution row, the second part decided by the
        // subquery on ConsignacaoDevolucao; skipCache is applied before the query runs.
        Query q = createQuery("select c from Consignacao c where (c.cancelada is null or c.cancelada = false) and (c.empresa is null or c.empresa = :empresa) and c.id not in (select d.consignacao.id from ConsignacaoDevolucao d)");
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        skipCache(q);
        return q.getResultList();
    }

    @Override
    public List<Consignacao> findConsignacoesEmpresaVencidasHoje() {
        // The <= CURRENT_DATE test takes overdue consignments and those due today alike: one due
        // yesterday and one due today are both listed, one due tomorrow is not.
        String query = "select c " +
                "from Consignacao c " +
                "where " +
                "c.dataPrevistaDevolucao <= CURRENT_DATE " +
                "and (c.empresa is null or c.empresa = :empresa) " +
                "and c.id not in (select d.consignacao.id from ConsignacaoDevolucao d) and (c.cancelada is null or c.cancelada = false)";

        Query q = createQuery(query);
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        return q.getResultList();
    }

    @Override
    public List<Object[]> findConsignacoesEmpresaVencidasHojeViewPainel() {
        // Each row is an Object[] of id, due date and cf.nomefantasia, sorted by due date
        // ascending; the LEFT JOIN keeps consignments without a client, giving a null name.
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT ");
            sbQuery.append("c.id, ");
            sbQuery.append("c.dataPrevistaDevolucao, ");
            sbQuery.append("cf.nomefantasia ");
        sbQuery.append("FROM ecf.Consignacao c ");
        sbQuery.append("LEFT JOIN ClienteFornecedor cf ON c.cliente_id = cf.id ");
        sbQuery.append("WHERE ");
            sbQuery.append("c.dataPrevistaDevolucao <= CURRENT_DATE ");
            sbQuery.append("AND (c.empresa_id is null or c.empresa_id = ?empresa) ");
            sbQuery.append("AND c.id not in (select d.consignacao_id from ecf.ConsignacaoDevolucao d) ");
            sbQuery.append("AND (c.cancelada is null or c.cancelada = false) ");
            sbQuery.append("ORDER BY c.dataPrevistaDevolucao ");

        Query q = createNativeQuery(sbQuery.toString());
        // Native SQL compares the empresa_id column, so the company's id is bound instead of the
        // entity the JPQL queries use; getEmpresaLogada() must not return null.
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

        return q.getResultList();
    }

    @Override
    public List<Object[]> findConsignacoesFiltros(Date dataInicial, Date dataFinal, boolean abertas, boolean fechadas, boolean canceladas, Produto produto) {
        // Rows are Object[] in select order: 0 c.id, 1 dataprevistadevolucao, 2 dateconsignacao, 3
        // dataemissao, 4 observacao, 5 nomefantasia, 6 cpfcnpj, 7 telefone, 8 dataentrega, 9 item
        // total, 10 f.nome, 11 cancelada; callers read them by these indexes.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT c.id, ");
        stringBuilder.append("c.dataprevistadevolucao, ");
        stringBuilder.append("c.dateconsignacao, ");
        stringBuilder.append("c.dataemissao, ");
        stringBuilder.append("c.observacao, ");
        stringBuilder.append("clifor.nomefantasia, ");
        stringBuilder.append("clifor.cpfcnpj, ");
        stringBuilder.append("clifor.telefone, ");
        stringBuilder.append("condDev.dataentrega, ");
        // The total is a correlated subquery over all items of the consignment, so the joined item
        // rows don't multiply it and the product filter doesn't narrow it; an item with valoritem
        // 10, quantidade 3, desconto 5 adds 25.
        stringBuilder.append("(SELECT SUM((item.valoritem * item.quantidade) - item.desconto) FROM ecf.itemconsignacao item WHERE c.id = item.consignacao_id), ");
        stringBuilder.append("f.nome, ");
        stringBuilder.append("c.cancelada ");
        stringBuilder.append("FROM ecf.consignacao c ");
        stringBuilder.append("LEFT JOIN clientefornecedor clifor on (clifor.id = c.cliente_id) ");
        // The INNER JOIN drops consignments with no items and yields one row per item; the GROUP
        // BY below folds those back to one row per consignment.
        stringBuilder.append("INNER JOIN ecf.itemconsignacao itemc on (itemc.consignacao_id = c.id) ");
        stringBuilder.append("LEFT JOIN ecf.consignacaodevolucao cd on (cd.consignacao_id = c.id and itemc.consignacao_id = cd.consignacao_id) ");
        stringBuilder.append("LEFT JOIN ecf.consignacaodevolucao condDev on (condDev.consignacao_id = c.id) ");
        stringBuilder.append("LEFT JOIN funcionario f on (f.id = c.vendedor_id) ");
        // between is inclusive at both ends, and the dates are bound as given with no time-of-day
        // adjustment.
        stringBuilder.append("WHERE c.dateconsignacao between ?dataIni and ?dataFim ");
        stringBuilder.append("AND (c.empresa_id is null or c.empresa_id = ?empresa) ");

        // Selecting all three statuses adds no status filter; selecting none skips the else-if as
        // well, so no status filter is applied then either.
        if (abertas && fechadas && canceladas) {
            stringBuilder.append(" ");
        } else if (abertas || fechadas || canceladas) {

            // With canceladas, canceled consignments are ORed with the open or the closed ones:
            // canceladas plus abertas gives "cancelada = true OR cd.id is null", and canceladas
            // alone gives only canceled ones.
            if (canceladas) {
                stringBuilder.append("AND (c.cancelada = true ");
                if (abertas) {
                    stringBuilder.append("OR cd.id is null) ");
                } else if (fechadas) {
                    stringBuilder.append("OR cd.id is not null) ");
                } else {
                    stringBuilder.append(") ");
                }
            } else {
                // Without canceladas, abertas alone requires no devolution and fechadas alone
                // requires one; abertas plus fechadas adds neither test, leaving only the
                // non-canceled clause.
                if (abertas && !fechadas) {
                    stringBuilder.append("AND cd.id is null ");
                }
                if (!abertas && fechadas) {
                    stringBuilder.append("AND cd.id is not null ");
                }
                stringBuilder.append("AND (c.cancelada is null or c.cancelada = false)");
            }
        }

        if (produto != null) {
            // The leading space keeps this clause apart from the non-canceled clause, which ends
            // without a trailing space.
            stringBuilder.append(" AND itemc.produto_id = ?produto ");
        }

        // Every non-aggregated select column has to appear in this list, so any change to the
        // select list needs the same change here.
        stringBuilder.append("GROUP BY c.id, ");
        stringBuilder.append("c.dataprevistadevolucao, ");
        stringBuilder.append("c.dateconsignacao, ");
        stringBuilder.append("c.dataemissao, ");
        stringBuilder.append("c.observacao, ");
        stringBuilder.append("clifor.nomefantasia, ");
        stringBuilder.append("clifor.cpfcnpj, ");
        stringBuilder.append("clifor.telefone, ");
        stringBuilder.append("condDev.dataentrega, ");
        stringBuilder.append("f.nome, ");
        stringBuilder.append("c.cancelada ");
        stringBuilder.append("order by c.id desc");


        Query q = createNativeQuery(stringBuilder.toString());
        q.setParameter("dataIni", dataInicial);
        q.setParameter("dataFim", dataFinal);
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

        // The produto placeholder exists only when a product was given, so it is bound under that
        // same condition.
        if (produto != null) {
            q.setParameter("produto", produto.getId());
        }

        return q.getResultList();
    }

    @Override
    public List<Object[]> findConsignacoesFiltrosCliente(Date dataInicial, Date dataFinal, boolean abertas, boolean fechadas, boolean canceladas, Produto produto, ClienteFornecedor cliente) {
        // Same row layout as findConsignacoesFiltros, limited to one client; cliente must be
        // non-null because its id is bound, and column 8 comes from the single devolution join cd.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT c.id, ");
        stringBuilder.append("c.dataprevistadevolucao, ");
        stringBuilder.append("c.dateconsignacao, ");
        stringBuilder.append("c.dataemissao, ");
        stringBuilder.append("c.observacao, ");
        stringBuilder.append("clifor.nomefantasia, ");
        stringBuilder.append("clifor.cpfcnpj, ");
        stringBuilder.append("clifor.telefone, ");
        stringBuilder.append("cd.dataentrega, ");
        stringBuilder.append("(SELECT SUM((item.valoritem * item.quantidade) - item.desconto) FROM ecf.itemconsignacao item WHERE c.id = item.consignacao_id), ");
        stringBuilder.append("f.nome, ");
        stringBuilder.append("c.cancelada ");
        stringBuilder.append("FROM ecf.consignacao c ");
        stringBuilder.append("LEFT JOIN ecf.consignacaodevolucao cd on (cd.consignacao_id = c.id) ");
        stringBuilder.append("LEFT JOIN clientefornecedor clifor on (clifor.id = c.cliente_id) ");
        stringBuilder.append("INNER JOIN ecf.itemconsignacao itemc on (itemc.consignacao_id = c.id) ");
        stringBuilder.append("LEFT JOIN funcionario f on (f.id = c.vendedor_id) ");
        stringBuilder.append("WHERE c.dateconsignacao between ?dataIni and ?dataFim " +
                "and c.cliente_id = ?cliente ");
        stringBuilder.append("AND (c.empresa_id is null or c.empresa_id = ?empresa) ");

        // The block runs unless all three statuses are set. With all three false it still runs:
        // canceladas is false, neither devolution test is added, and only the non-canceled clause
        // is appended, so the result is non-canceled consignments.
        if (!abertas || !fechadas || !canceladas) {
            if (canceladas) {
                stringBuilder.append("AND (c.cancelada = true ");
                if (abertas) {
                    stringBuilder.append("OR cd.id is null) ");
                } else if (fechadas) {
                    stringBuilder.append("OR cd.id is not null) ");
                } else {
                    stringBuilder.append(") ");
                }
            } else {
                if (abertas && !fechadas) {
                    stringBuilder.append("AND cd.id is null ");
                }
                if (!abertas && fechadas) {
                    stringBuilder.append("AND cd.id is not null ");
                }
                stringBuilder.append("AND (c.cancelada is null or c.cancelada = false)");
            }
        }

        if (produto != null) {
            stringBuilder.append(" AND itemc.produto_id = ?produto ");
        }

        stringBuilder.append("GROUP BY c.id, ");
        stringBuilder.append("c.dataprevistadevolucao, ");
        stringBuilder.append("c.dateconsignacao, ");
        stringBuilder.append("c.dataemissao, ");
        stringBuilder.append("c.observacao, ");
        stringBuilder.append("clifor.nomefantasia, ");
        stringBuilder.append("clifor.cpfcnpj, ");
        stringBuilder.append("clifor.telefone, ");
        stringBuilder.append("cd.dataentrega, ");
        stringBuilder.append("f.nome, ");
        stringBuilder.append("c.cancelada ");
        stringBuilder.append("order by c.id desc");


        Query q = createNativeQuery(stringBuilder.toString());
        q.setParameter("dataIni", dataInicial);
        q.setParameter("dataFim", dataFinal);
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
        if (produto != null) {
            q.setParameter("produto", produto.getId());
        }
        q.setParameter("cliente", cliente.getId());

        return q.getResultList();
    }

}
