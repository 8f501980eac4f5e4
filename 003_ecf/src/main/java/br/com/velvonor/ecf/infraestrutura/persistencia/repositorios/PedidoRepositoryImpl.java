/*
 * Persists Pedido orders through the inherited EclipselinkRepository entity manager and answers
 * the order queries the application needs, most of them limited to the company returned by
 * EmpresaHelper.getEmpresaLogada(). Writes choose persist or merge by whether the id is set. Reads
 * are either JPQL returning Pedido or ItemPedido entities, or PostgreSQL native SQL returning
 * Object[] rows or mapped fiscal-document entities. The filter methods build their query text
 * clause by clause and then bind only the parameters whose clauses were appended, so the
 * text-building and binding conditions must stay in step. Each single-row lookup turns
 * NoResultException into a logged null.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.PedidoRepository;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;

import com.google.common.collect.Lists;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

/**
 * Inherits getEntityManager, createQuery, createNativeQuery, refreshCache and the log field from
 * EclipselinkRepository and declares no state of its own.
 */
public class PedidoRepositoryImpl extends EclipselinkRepository implements
                                                                PedidoRepository {

    @Override
    @Transactional(log = true)
    public void saveOrUpdate(Pedido modelo) {
        // A null id marks a new order, which persist inserts. An existing id goes to merge, which
        // copies the state onto a managed instance and leaves the passed object unmanaged, so
        // later edits to that object are not tracked.
        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }
    }

    @Override
    @Transactional
    public void delete(Pedido modelo) {
        // remove accepts only a managed instance; a detached Pedido makes JPA throw
        // IllegalArgumentException.
        getEntityManager().remove(modelo);
    }

    @Override
    public Pedido find(Long id) {
        try {
            // Looks up by primary key with no company condition.
            Query q = getEntityManager().createQuery("select p from Pedido p where p.id = :id");
            q.setParameter("id", id);

            refreshCache(q);

            // An unknown id raises NoResultException, which the catch logs and maps to null, so
            // callers must null-check the result.
            return (Pedido) q.getSingleResult();
        } catch (NoResultException e) {
            log.info("Não foi possível encontrar nenhum pedido com esse id.");
            log.debug(e);

            return null;
        }
    }

    @Override
    public List<Pedido> findAll() {
        // Lists every order of the logged-in company, highest order number first.
        Query q = getEntityManager().createQuery("select p from Pedido p where p.empresa = :empresa order by p.numeroPedido DESC");
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

        refreshCache(q);

        return q.getResultList();
    }

    @Override
    public Long getUltimoNumero() {
        try {
            // With no orders for the company, max yields a single null row, so the method returns
            // null without reaching the catch.
            Query q = createQuery("select max(p.numeroPedido) from Pedido p where p.empresa = :empresa");
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
            return (Long) q.getSingleResult();
        } catch (NoResultException e) {
            log.info("Não foi possível encontrar o último número do pedido. Já foi lançado algum pedido?");
            log.debug(e);

            return null;
        }
    }

    @Override
    public Pedido findByNumero(Long numeroPedido) {
        try {
            // The number is matched only within the logged-in company, so the same number under
            // another company is not found and a miss returns null.
            Query q = getEntityManager().createQuery("select p from Pedido p where p.numeroPedido = :numero and p.empresa = :empresa");
            q.setParameter("numero", numeroPedido);
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

            return (Pedido) q.getSingleResult();
        } catch (NoResultException e) {
            log.info("Não foi possível encontrar o pedido do número " + numeroPedido);
            log.debug(e);

            return null;
        }
    }

    @Override
    public List<Pedido> findVincendos() {
        // The window runs from now to the same instant one week later: a call on Monday at 10:00
        // covers validade values up to the next Monday at 10:00.
        Calendar semana = Calendar.getInstance();
        semana.add(Calendar.WEEK_OF_YEAR, 1);
        // Only open orders (Status.ABERTO) of the logged-in company whose validade falls in that
        // window are returned.
        Query q = createQuery("select p from Pedido p where p.validade between :hoje and :semana and p.statusPedido = :status and p.empresa = :empresa");
        q.setParameter("hoje", new Date());
        q.setParameter("semana", semana.getTime());
        q.setParameter("status", Status.ABERTO);
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

        return q.getResultList();
    }

    @Override
    public List<Object[]> findVincendosViewPainel() {
        Calendar semana = Calendar.getInstance();
        semana.add(Calendar.WEEK_OF_YEAR, 1);

        // Each row comes back as an Object[] in the order id, numeropedido, valortotal,
        // statuspedido, nomefantasia, sorted by validade. The LEFT JOIN keeps orders without a
        // client and leaves nomefantasia null for them.
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT ");
        sbQuery.append("p.id, ");
        sbQuery.append("p.numeropedido, ");
        sbQuery.append("p.valortotal, ");
        sbQuery.append("p.statuspedido, ");
        sbQuery.append("cf.nomefantasia ");
        sbQuery.append("FROM Pedido p ");
        sbQuery.append("LEFT JOIN ClienteFornecedor cf ON p.cliente_id = cf.id ");
        sbQuery.append("WHERE ");
        // The ?name placeholders are EclipseLink named native parameters, bound below under the
        // same names.
        sbQuery.append("p.validade BETWEEN ?hoje AND ?semana ");
        sbQuery.append("AND p.statusPedido = ?status ");
        sbQuery.append("AND p.empresa_id = ?empresa ");
        sbQuery.append("ORDER BY p.validade ");

        Query q = createNativeQuery(sbQuery.toString());
        q.setParameter("hoje", new Date());
        q.setParameter("semana", semana.getTime());
        // Native SQL compares raw column values, so the enum is bound as its name() text and the
        // company as its id rather than as an entity.
        q.setParameter("status", Status.ABERTO.name());
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

        return q.getResultList();
    }

    @Override
    public List<Pedido> findFiltrosVencimento(Date dataIni, Date dataFim) {
        // Orders with a null validade are not matched here, because BETWEEN on null is not true;
        // results are ordered by id.
        Query q = createQuery("select p from Pedido p where p.validade between :dataIni and :dataFim and p.empresa = :empresa order by p.id");
        q.setParameter("dataIni", dataIni);
        q.setParameter("dataFim", dataFim);
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

        return q.getResultList();
    }

    @Override
    public List<Pedido> findFiltrosDatas(Date dataIni, Date dataFim, boolean dataEmissao, boolean dataPrazo, boolean dataVencimento) {
        // Builds one parenthesised group of date tests joined by OR, one per selected flag, all
        // sharing the dataIni..dataFim range. For example, dataEmissao and dataVencimento true
        // give WHERE p.empresa = :empresa AND ((p.log.dataCadastro between :dataIni and
        // :dataFim)OR (p.validade between :dataIni and :dataFim OR p.validade IS NULL)). With no
        // flag set, only the company test remains.
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("SELECT p ");
        stringBuilder.append("FROM Pedido p ");
        stringBuilder.append("WHERE p.empresa = :empresa");
        // The opening AND ( and the closing parenthesis are appended under the same condition,
        // which keeps the group balanced.
        if (dataEmissao || dataPrazo || dataVencimento) {
            stringBuilder.append(" AND (");
        }

        if (dataEmissao) {
            stringBuilder.append("(p.log.dataCadastro between :dataIni and :dataFim)");
            if (dataPrazo) {
                // The prazoEntrega and validade tests also accept a null date, so orders without
                // that date pass whenever its flag is on.
                stringBuilder.append("OR (p.prazoEntrega between :dataIni and :dataFim OR p.prazoEntrega IS NULL)");
            }
            if (dataVencimento) {
                stringBuilder.append("OR (p.validade between :dataIni and :dataFim OR p.validade IS NULL)");
            }
        } else if (dataPrazo) {
            stringBuilder.append("(p.prazoEntrega between :dataIni and :dataFim OR p.prazoEntrega IS NULL)");
            if (dataVencimento) {
                stringBuilder.append("OR (p.validade between :dataIni and :dataFim OR p.validade IS NULL)");
            }
        } else if (dataVencimento) {
            stringBuilder.append("(p.validade between :dataIni and :dataFim OR p.validade IS NULL)");
        }
        if (dataEmissao || dataPrazo || dataVencimento) {
            stringBuilder.append(")");
        }
        stringBuilder.append(" order by p.numeroPedido DESC");

        Query q = getEntityManager().createQuery(stringBuilder.toString());
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

        //BETWEEN é executado SOMENTE SE UMA DATA É SELECIONADA

        if (dataEmissao || dataPrazo || dataVencimento) {
            // JPA throws IllegalArgumentException when a parameter is set that the query text does
            // not contain, so the range is bound only under the condition that appended it.
            q.setParameter("dataIni", dataIni);
            q.setParameter("dataFim", dataFim);
        }

        refreshCache(q);

        return q.getResultList();
    }

    @Override
    public List<Pedido> findAll(Date dataIni, Date dataFim, boolean dataEmissao, boolean dataPrazo, boolean dataVencimento,
                                Funcionario vendedor, Status statusFilter, Situacao situacaoFilter) {

        // Uses the same date group as findFiltrosDatas, followed by optional equality tests on
        // vendor, status and situation that are each ANDed onto the whole condition.
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("SELECT p ");
        stringBuilder.append("FROM Pedido p ");
        stringBuilder.append("WHERE p.empresa = :empresa");
        if (dataEmissao || dataPrazo || dataVencimento) {
            stringBuilder.append(" AND (");
        }

        if (dataEmissao) {
            stringBuilder.append("(p.log.dataCadastro between :dataIni and :dataFim)");
            if (dataPrazo) {
                stringBuilder.append("OR (p.prazoEntrega between :dataIni and :dataFim OR p.prazoEntrega IS NULL)");
            }
            if (dataVencimento) {
                stringBuilder.append("OR (p.validade between :dataIni and :dataFim OR p.validade IS NULL)");
            }
        } else if (dataPrazo) {
            stringBuilder.append("(p.prazoEntrega between :dataIni and :dataFim OR p.prazoEntrega IS NULL)");
            if (dataVencimento) {
                stringBuilder.append("OR (p.validade between :dataIni and :dataFim OR p.validade IS NULL)");
            }
        } else if (dataVencimento) {
            stringBuilder.append("(p.validade between :dataIni and :dataFim OR p.validade IS NULL)");
        }
        if (dataEmissao || dataPrazo || dataVencimento) {
            stringBuilder.append(")");
        }

        // Each filter is appended only when its argument is non-null; the setParameter calls below
        // repeat the same null checks and must stay paired with them.
        if (vendedor != null) {
            stringBuilder.append(" AND p.vendedorFuncionario = :vendedor");
        }
        if (statusFilter != null) {
            stringBuilder.append(" AND p.statusPedido = :status");
        }
        if (situacaoFilter != null) {
            stringBuilder.append(" AND p.situacaoPedido = :situacao");
        }

        stringBuilder.append(" order by p.numeroPedido DESC");

        Query q = getEntityManager().createQuery(stringBuilder.toString());
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

        //BETWEEN é executado SOMENTE SE UMA DATA É SELECIONADA
        if (dataEmissao || dataPrazo || dataVencimento) {
            q.setParameter("dataIni", dataIni);
            q.setParameter("dataFim", dataFim);
        }

        if (vendedor != null) {
            // The Funcionario entity is bound against the p.vendedorFuncionario association.
            q.setParameter("vendedor", vendedor);
        }
        if (statusFilter != null) {//IF é executado SOMENTE SE UM FILTRO É SELECIONADO
            // The Status enum and the Situacao entity are bound as objects, so JPA matches them
            // through the entity mappings rather than by raw column values.
            q.setParameter("status", statusFilter);
        }
        if (situacaoFilter != null) {
            q.setParameter("situacao", situacaoFilter);
        }
        refreshCache(q);

        return q.getResultList();
    }

    @Override
    public List<ItemPedido> findProdutos(Pedido pedido) {
        try {
            // Returns the ItemPedido rows that belong to the given order; an order with no items
            // yields an empty list.
            Query q = createQuery("select p from ItemPedido p where p.pedido = :pedido");
            q.setParameter("pedido", pedido);
            refreshCache(q);

            return q.getResultList();
        } catch (NoResultException e) {
            log.info("Pedido não possui nenhum item.");
            log.debug(e);

            return null;
        }
    }

    @Override
    public List<Pedido> getUltimosPedidosByCliente(ClienteFornecedor clifor, int quantidadeResultados) {
        try {
            // Filters only by client, with no company condition, returns the newest orders first
            // by p.log.dataCadastro and caps the list at quantidadeResultados rows.
            Query q = createQuery("SELECT p FROM Pedido p WHERE p.cliente = :clifor ORDER BY p.log.dataCadastro DESC");
            q.setParameter("clifor", clifor);
            q.setMaxResults(quantidadeResultados);
            refreshCache(q);

            return q.getResultList();
        } catch (NoResultException e) {
            log.info("Nenhum pedido feito para o cliente");
            log.debug(e);

            return Collections.emptyList();
        }
    }

    @Override
    public List<Pedido> findAllOptimized(Date dataIni, Date dataFim, boolean dataEmissao, boolean dataPrazo, boolean dataVencimento,
                                         Funcionario vendedor, Status statusFilter, Situacao situacaoFilter) {
        try {
            StringBuilder sbNativeQuery = new StringBuilder();

            // Each row is an Object[] in this order: 0 id, 1 numeropedido, 2 dataemissao
            // (datacadastro when dataemissao is null), 3 statuspedido, 4 situacao descricao, 5
            // cor, 6 prazoentrega, 7 validade, 8 nome, 9 cpf, 10 product value, 11 valorfrete, 12
            // total value, 13 funcionario nome, 14 observacao, 15 numeroorcamento, 16
            // numerodocumento, 17 funcionario id. Callers read by position, so reordering the
            // columns changes what they get.
            sbNativeQuery.append("SELECT DISTINCT ");
            sbNativeQuery.append("pedido.id, ");
            sbNativeQuery.append("pedido.numeropedido, ");
            sbNativeQuery.append("CASE WHEN pedido.dataemissao is not null ");
            sbNativeQuery.append("THEN pedido.dataemissao ");
            sbNativeQuery.append("ELSE pedido.datacadastro ");
            sbNativeQuery.append("END AS dataemissao, ");
            sbNativeQuery.append("pedido.statuspedido, ");
            sbNativeQuery.append("situacao.descricao, ");
            sbNativeQuery.append("situacao.cor, ");
            sbNativeQuery.append("pedido.prazoentrega, ");
            sbNativeQuery.append("pedido.validade, ");
            sbNativeQuery.append("pedido.nome, ");
            sbNativeQuery.append("pedido.cpf, ");
            // When isvendaaprazo is false the plain columns are used; any other value, null
            // included, selects valorprodutosaprazo and, in the later total, valortotalaprazo.
            sbNativeQuery.append("case when isvendaaprazo is false then pedido.valorprodutos else pedido.valorprodutosaprazo end as total, ");
            sbNativeQuery.append("pedido.valorfrete, ");
            sbNativeQuery.append("case when isvendaaprazo is false then pedido.valortotal else pedido.valortotalaprazo end as total, ");
            sbNativeQuery.append("funcionario.nome, ");
            sbNativeQuery.append("pedido.observacao, ");
            sbNativeQuery.append("orcamento.numeroorcamento, ");
            sbNativeQuery.append("pedido.numerodocumento, ");
            sbNativeQuery.append("funcionario.id ");
            sbNativeQuery.append("FROM pedido ");
            // Every join is LEFT, so orders without a situation, a vendor or a linked orcamento
            // still appear, with nulls in those columns.
            sbNativeQuery.append("LEFT JOIN situacao ");
            sbNativeQuery.append("ON situacao.id = pedido.situacaopedido_id ");
            sbNativeQuery.append("LEFT JOIN funcionario ");
            sbNativeQuery.append("ON funcionario.id = pedido.vendedorfuncionario_id ");
            sbNativeQuery.append("LEFT JOIN notafiscal.orcamento ");
            sbNativeQuery.append("ON orcamento.id = pedido.orcamento_id ");
            sbNativeQuery.append("WHERE pedido.empresa_id = ?empresa ");

            // Date filtering happens only when both bounds are non-null; the three flags have an
            // effect only in that case.
            if (dataIni != null && dataFim != null) {
                // The clause true is false seeds the group with a false term, so each selected
                // flag can be added with a leading OR. If no flag is set, the group stays false
                // and no rows are returned.
                sbNativeQuery.append("AND ( true is false ");
                if (dataEmissao) {
                    // The ::date casts compare only the calendar day of the stored value. Emission
                    // falls back to datacadastro when dataemissao is null, which matches the
                    // selected column 2.
                    sbNativeQuery.append("OR ((pedido.dataemissao::date between ?di and ?df) OR (pedido.dataemissao is null AND pedido.datacadastro::date between ?di and ?df)) ");
                }
                if (dataPrazo) {
                    sbNativeQuery.append("OR (pedido.prazoEntrega::date between ?di and ?df ) ");
                }
                if (dataVencimento) {
                    sbNativeQuery.append("OR (pedido.validade::date between ?di and ?df ) ");
                }
                sbNativeQuery.append(") ");
            }
            if (statusFilter != null) {
                sbNativeQuery.append("AND pedido.statuspedido = ?status ");
            }
            if (situacaoFilter != null) {
                sbNativeQuery.append("AND situacao.id = ?situacao ");
            }
            if (vendedor != null) {
                // The vendor test also lets through orders with no vendor, because the LEFT JOIN
                // leaves funcionario.id null for them.
                sbNativeQuery.append("AND (funcionario.id = ?vendedor OR funcionario.id is null) ");
            }
            sbNativeQuery.append("ORDER BY pedido.id DESC ");

            Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString());

            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

            //BETWEEN é executado SOMENTE SE UMA DATA É SELECIONADA
            if (dataIni != null && dataFim != null) {
                // All selected date clauses share the di and df names, so this single binding
                // serves every one of them.
                q.setParameter("di", dataIni).setParameter("df", dataFim);
            }

            if (statusFilter != null) {//IF é executado SOMENTE SE UM FILTRO É SELECIONADO
                // Native parameters take plain values: the status as its toString text, and the
                // situation and vendor as their ids.
                q.setParameter("status", statusFilter.toString());
            }
            if (situacaoFilter != null) {
                q.setParameter("situacao", situacaoFilter.getId());
            }
            if (vendedor != null) {
                q.setParameter("vendedor", vendedor.getId());
            }

            return q.getResultList();
        } catch (Exception e) {
            log.error("Ocorreu um erro ao fazer a consulta dos pedidos: " + e.getMessage(), e);
            return Lists.newArrayList();
        }


    }

    @Override
    public String getStatusPedido(Long id) {
        try {
            // Reads only the status column text for an order id, without loading the entity or
            // checking the company; an unknown id gives null.
            Query q = getEntityManager().createNativeQuery("select statuspedido from pedido where id = ?id");
            q.setParameter("id", id);
            return (String) q.getSingleResult();
        } catch (NoResultException e) {
            log.info("Não foi possível encontrar o pedido do id " + id);
            log.debug(e);
            return null;
        }
    }

    @Override
    public List<Pedido> findPedidoPorFuncionarioCadastro(Long idUsuario) {
        try {
            StringBuilder sbNativeQuery = new StringBuilder();

            // Maps the selected rows to Pedido entities. idUsuario is compared with
            // vendedorfuncionario_id within the logged-in company, and the newest id comes first.
            sbNativeQuery.append("SELECT * FROM pedido p ");
            sbNativeQuery.append("WHERE p.empresa_id = ?empresa ");
            sbNativeQuery.append("AND p.vendedorfuncionario_id = ?idVendedor ");
            sbNativeQuery.append("ORDER BY p.id DESC");

            Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString(), Pedido.class);
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
            q.setParameter("idVendedor", idUsuario);

            return q.getResultList();
        } catch (NoResultException e) {
            log.info("Não foi possível encontrar o pedido do id " + idUsuario);
            log.debug(e);
            return null;
        }
    }

    @Override
    public List<NotaFiscal> findNfeVinculadas(Long numero) {
        // The numero argument is the order number, not its id. Notes are linked through
        // vendasorigem by matching numero, serie, ambiente and tipofaturamento. Because the WHERE
        // tests columns of p, rows whose joins found no order are dropped, and distinct collapses
        // a note linked more than once.
        Query q = getEntityManager().createNativeQuery("select distinct nfe.* from notafiscal.notafiscal nfe " +
                "left join vendasorigem v on v.numero = nfe.numero and v.serie = nfe.serie and v.ambiente = nfe.ambiente and v.tipofaturamento = nfe.tipofaturamento " +
                "left join pedido p on p.id = v.pedido_id " +
                "where p.numeropedido = ?numero and p.empresa_id = ?empresa", NotaFiscal.class);
        q.setParameter("numero", numero);
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
        return q.getResultList();
    }

    @Override
    public List<NotaFiscalConsumidor> findNfceVinculadas(Long numero) {
        // Same shape as findNfeVinculadas, but vendasorigem points at the NotaFiscalConsumidor row
        // through notafiscalconsumidor_id.
        Query q = getEntityManager().createNativeQuery("select distinct nfce.* from notafiscal.notafiscalconsumidor nfce " +
                "left join vendasorigem v on v.notafiscalconsumidor_id = nfce.id " +
                "left join pedido p on p.id = v.pedido_id " +
                "where p.numeropedido = ?numero and p.empresa_id = ?empresa", NotaFiscalConsumidor.class);
        q.setParameter("numero", numero);
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
        return q.getResultList();
    }

    @Override
    public List<CupomFiscal> findCfeVinculadas(Long numero) {
        // Here the link column is cupomfiscalsat_id, and the rows are mapped to CupomFiscal.
        Query q = getEntityManager().createNativeQuery("select distinct cfe.* from ecf.cupomfiscal cfe " +
                "left join vendasorigem v on v.cupomfiscalsat_id = cfe.id " +
                "left join pedido p on p.id = v.pedido_id " +
                "where p.numeropedido = ?numero and p.empresa_id = ?empresa", CupomFiscal.class);
        q.setParameter("numero", numero);
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
        return q.getResultList();
    }

    @Override
    public List<AuxiliarVenda> findPdvVinculadas(Long numero) {
        // Here the link column is auxiliarvenda_id, and the rows are mapped to AuxiliarVenda.
        Query q = getEntityManager().createNativeQuery("select distinct pdv.* from ecf.auxiliarvenda pdv " +
                "left join vendasorigem v on v.auxiliarvenda_id = pdv.id " +
                "left join pedido p on p.id = v.pedido_id " +
                "where p.numeropedido = ?numero and p.empresa_id = ?empresa", AuxiliarVenda.class);
        q.setParameter("numero", numero);
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
        return q.getResultList();
    }
}
