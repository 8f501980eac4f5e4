/*
 * Reads and writes delivery orders and their items through the JPA entity manager supplied by the
 * EclipseLink base repository, mixing JPQL with native SQL. Most queries are scoped to the company
 * returned by EmpresaHelper.getEmpresaLogada(), so that logged company must be available before
 * they run. Lookups that find nothing return null, except for the optimized filter, which returns
 * an empty list on any error. Writes go through saveOrUpdate and delete, which carry the project's
 * Transactional annotation; reads do not.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.utils.Pair;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusItemDeliveryEnum;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.DeliveryRepository;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.StatusDeliveryEnum;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;

import com.google.common.collect.Lists;

import de.ralfebert.rcputils.types.DateHelper;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class DeliveryRepositoryImpl
    extends EclipselinkRepository
    implements DeliveryRepository {

  @Override
  @Transactional(log = true)
  public void saveOrUpdate(Delivery modelo) {
    // A non-null id means the row already exists, so merge copies its state onto a managed
    // instance; merge's returned managed copy is not kept, so the caller still holds its own
    // object. A null id means a new entity, and persist makes the passed instance itself managed.
    if (modelo.getId() != null) {
      getEntityManager().merge(modelo);
    } else {
      getEntityManager().persist(modelo);
    }
  }

  @Override
  @Transactional
  public void delete(Delivery modelo) {
    // JPA remove accepts only an instance managed by the current entity manager.
    getEntityManager().remove(modelo);
  }

  @Override
  public Delivery find(Long id) {
    Query q = getEntityManager().createQuery(
        "select d from Delivery d where d.id = :id");
    q.setParameter("id", id);
    // The filter is on the id, so at most one row can match; an unknown id is logged and turned
    // into null instead of an exception.
    try {
      return (Delivery) q.getSingleResult();
    } catch (NoResultException e) {
      log.info("Não foi encontrado nenhum Delivery cadastrado com o id " + id);
      log.debug(e);
      return null;
    }
  }

  @Override
  public List<Delivery> findAll() {
    TypedQuery<Delivery> query = getEntityManager().createQuery(
        "select d from Delivery d where d.empresa = :empresa order by d.id",
        Delivery.class);
    query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
    return query.getResultList();
  }

  @Override
  public List<Delivery> findHistoricoDeliveryCliente(
      ClienteFornecedor cliente,
      Integer qtd) {
    // Only closed deliveries count as history, listed with the most recently closed first.
    TypedQuery<Delivery> query =
        getEntityManager().createQuery(
            "select d from Delivery d "
                + " where d.cliente = :cliente "
                + "and d.status = :status "
                + "and d.empresa = :empresa "
                + "order by d.dataFechamento desc",
            Delivery.class);
    // A null qtd leaves the list unbounded; for example, a qtd of 5 returns the five latest closed
    // deliveries.
    if (qtd != null) {
      query.setMaxResults(qtd);
    }
    query.setParameter("cliente", cliente);
    query.setParameter("status", StatusDeliveryEnum.FECHADA);
    query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

    return query.getResultList();
  }

  @Override
  public Pair<BigDecimal, Long> getQuantidadeValorPedidosCliente(
      ClienteFornecedor cliente) {
    // The aggregate has no GROUP BY, so it always yields exactly one row. coalesce turns the sum
    // of an empty set into 0. For example, closed orders of 30.00 and 20.50 give (50.50, 2), and a
    // client with none gives (0, 0).
    Query query =
        getEntityManager().createNativeQuery(" select coalesce(sum(valortotal),0) valorTotal, count(id) as qtdPedidos from delivery where cliente_id = ?cliente " +
            "  and empresa_id = ?empresa " +
            "  and status = 'FECHADA'");
    query.setParameter("cliente", cliente.getId());
    query.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
    query.setMaxResults(1);
    Object[] row = (Object[]) query.getSingleResult();

    return new Pair<>((BigDecimal) row[0], (Long) row[1]);
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<Delivery> findByFiltros(Date dataInicial,
                                      Date dataFinal,
                                      StatusDeliveryEnum status,
                                      ClienteFornecedor cliente,
                                      Entregador entregador,
                                      Boolean isDelivery,
                                      Boolean showSemEntregador) {
    Query q;

    // The start date is cut to midnight and the end date is pushed to 23:59:59 of its own day, so
    // that between covers both whole days. For example, days 10 to 12 become 10 00:00:00 through
    // 12 23:59:59.
    dataInicial = DateHelper.getDateWithoutTime(dataInicial);
    Calendar c = Calendar.getInstance();
    c.setTime(dataFinal);
    c.set(Calendar.HOUR_OF_DAY, 23);
    c.set(Calendar.MINUTE, 59);
    c.set(Calendar.SECOND, 59);

    StringBuilder sbSql = new StringBuilder();
    sbSql.append("select d from Delivery d ");
    sbSql.append("where d.empresa = :empresa ");
    sbSql.append("and d.data between :dtInicial and :dtFinal ");
    // Each optional clause appended here has a matching setParameter call below under the same
    // condition; the two must stay in step, or the query will have an unbound or unknown
    // parameter.
    if (status != null) {
      sbSql.append("and d.status = :status ");
    }
    if (cliente != null) {
      sbSql.append("and d.cliente = :cliente ");
    }
    // When showSemEntregador is true, deliveries with no courier are also kept alongside the given
    // courier's. Both branches use the same :entregador parameter.
    if (entregador != null && !showSemEntregador) {
      sbSql.append("and d.entregador = :entregador ");
    } else if (entregador != null && showSemEntregador) {
      sbSql.append("and (d.entregador = :entregador or d.entregador is null)");
    }
    if (isDelivery != null) {
      sbSql.append("and d.delivery = :delivery ");
    }
    // faz o order by ao final
    sbSql.append(" order by d.data");

    q = createQuery(sbSql.toString());
    q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
    q.setParameter("dtInicial", dataInicial);
    q.setParameter("dtFinal", c.getTime());
    if (status != null) {
      q.setParameter("status", status);
    }
    if (cliente != null) {
      q.setParameter("cliente", cliente);
    }
    // The courier is bound whenever one was given, which covers both forms of the courier clause.
    if (entregador != null) {
      q.setParameter("entregador", entregador);
    }
    if (isDelivery != null) {
      q.setParameter("delivery", isDelivery);
    }

    refreshCache(q);

    return q.getResultList();
  }

  @Override
  public List<Delivery> buscarDeliveryParaPagamento(Entregador entregador) {
    // Selects the courier's deliveries not yet settled with that courier, in any status except
    // cancelled, newest closing first.
    TypedQuery<Delivery> query =
        getEntityManager().createQuery(
            "select d from Delivery d "
                + " where d.entregador = :entregador "
                + "and d.pagoEntregador = false "
                + " and d.status != :status"
                + " and d.empresa = :empresa"
                + " order by d.dataFechamento desc",
            Delivery.class);
    query.setParameter("entregador", entregador);
    query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
    query.setParameter("status", StatusDeliveryEnum.CANCELADA);

    return query.getResultList();
  }

  @Override
  public Long findNextNumeroDeliveryTipo() {
    // The next number is the highest numerodelivery plus one, read from every row of the table
    // with no company filter. An empty table gives coalesce 0 and so 1; a maximum of 41 gives 42.
    Query q =
        getEntityManager().createNativeQuery("select coalesce(max(numerodelivery), 0) from delivery");
    Long numero = (Long) q.getSingleResult();
    return numero + 1L;
  }

  @Override
  public AuxiliarVenda findAuxiliarByDelivery(Delivery delivery) {
    // Returns the sale record linked to this delivery, or null when none is linked.
    try {
      Query q =
          getEntityManager().createQuery("select av from AuxiliarVenda av where av.delivery = :delivery",
              AuxiliarVenda.class);
      q.setParameter("delivery", delivery);
      return (AuxiliarVenda) q.getSingleResult();
    } catch (NoResultException e) {
      return null;
    }
  }

  @Override
  public NotaFiscalConsumidor findNFCByDelivery(Delivery delivery) {
    try {
      Query q =
          getEntityManager().createQuery("Select nfc from NotaFiscalConsumidor nfc where nfc.delivery"
              + " = :delivery", NotaFiscalConsumidor.class);
      q.setParameter("delivery", delivery);
      // Limiting the result to one row makes getSingleResult return a single note even when
      // several point to the same delivery.
      q.setMaxResults(1);
      return (NotaFiscalConsumidor) q.getSingleResult();
    } catch (NoResultException e) {
      return null;
    }
  }

  @Override
  public CupomFiscal findSATByDelivery(Delivery delivery) {
    // Returns the fiscal coupon linked to this delivery, or null when none exists.
    try {
      Query q =
          getEntityManager().createQuery("Select cupom from CupomFiscal cupom where cupom.delivery "
              + "= :delivery", CupomFiscal.class);
      q.setParameter("delivery", delivery);
      return (CupomFiscal) q.getSingleResult();
    } catch (NoResultException e) {
      return null;
    }
  }

  @Override
  public List<Delivery> findDeliveryByCliFor(ClienteFornecedor cliente, Delivery deliveryAIgnorar) {
    try {
      StringBuilder builder = new StringBuilder();
      // The documentos CTE gathers every delivery id already referenced by a consumer invoice, a
      // sale record or a fiscal coupon. The outer query uses it to drop deliveries that already
      // have a document.
      builder.append("with documentos as ( ");
      builder.append("select delivery_id ");
      builder.append("from notafiscal.notafiscalconsumidor ");
      builder.append("where delivery_id is not null ");

      builder.append("union all ");

      builder.append("select delivery_id ");
      builder.append("from ecf.auxiliarvenda ");
      builder.append("where delivery_id is not null ");

      builder.append("union all ");

      builder.append("select delivery_id ");
      builder.append("from ecf.cupomfiscal ");
      // Null delivery_id rows are left out of every branch because NOT IN against a set holding a
      // null would match no delivery at all.
      builder.append("where delivery_id is not null) ");

      builder.append("Select d.* from Delivery d ");
      builder.append("where d.cliente_id = ?cliente ");
      // Only deliveries still in progress (open, checked or ready for delivery) are returned.
      builder.append("and d.status in(?aberta, ?conferida, ?pronto) ");
      // When the ignored delivery has no id yet, the first test is true and nothing is excluded.
      // The ::integer cast gives the parameter a type that can be compared with d.id.
      builder.append("and (?delivery is null or d.id != ?delivery::integer) ");
      builder.append("and (d.id  not   in (select delivery_id from documentos))");

      // Passing Delivery.class maps each native row back to a full Delivery entity.
      Query q = getEntityManager().createNativeQuery(builder.toString(), Delivery.class);

      q.setParameter("cliente", cliente.getId());
      q.setParameter("aberta", "ABERTA");
      q.setParameter("conferida", "CONFERIDA");
      q.setParameter("pronto", "PRONTO_ENTREGA");
      q.setParameter("delivery", deliveryAIgnorar.getId());
      return (List<Delivery>) q.getResultList();
    } catch (NoResultException e) {
      return null;
    }
  }


  @Override
  public List<Delivery> findAllDeliverySemAcertoEntregador(Entregador entregador) {
    try {
      StringBuilder sql = new StringBuilder();
      // Returns closed deliveries not yet paid to the courier. Unlike most queries here, it does
      // not filter by company.
      sql.append("select d.* from Delivery d where entregador_id = ?entregador and pagoentregador = false and status = 'FECHADA'");

      Query q = getEntityManager().createNativeQuery(sql.toString(), Delivery.class);
      q.setParameter("entregador", entregador.getId());
      return (List<Delivery>) q.getResultList();
    } catch (NoResultException e) {
      return null;
    }
  }

  @Override
  public List<Delivery> findByFiltrosOptimized(Date dataInicial, Date dataFinal, StatusDeliveryEnum status, ClienteFornecedor cliente, Entregador entregador, Boolean isDelivery, Boolean showSemEntregador) {
    try {
      StringBuilder sbNativeQuery = new StringBuilder();

      // DISTINCT collapses duplicates that the joins can produce. Without a result class, each row
      // comes back as an array of the selected columns, indexed as the d[n] notes mark.
      sbNativeQuery.append("SELECT DISTINCT ");

      // d[0]
      sbNativeQuery.append("delivery.id, ");

      // d[1]
      sbNativeQuery.append("delivery.numerodelivery, ");

      // d[2]
      sbNativeQuery.append("delivery.delivery, ");

      // d[3]
      sbNativeQuery.append("delivery.data, ");

      // d[4]
      sbNativeQuery.append("delivery.nomecliente, ");

      // d[5]
      sbNativeQuery.append("delivery.telefone, ");

      // d[6]
      sbNativeQuery.append("delivery.endereco, ");

      // d[7]
      sbNativeQuery.append("delivery.pagoentregador, ");

      // d[8]
      sbNativeQuery.append("delivery.faturadoantecipadamente, ");

      // d[9]
      sbNativeQuery.append("delivery.geradonotaantecipadamente, ");

      // d[10]
      sbNativeQuery.append("delivery.status, ");

      // d[11]
      sbNativeQuery.append("delivery.valortotal, ");

      // d[12]
      sbNativeQuery.append("delivery.datafechamento, ");

      // d[13]
      sbNativeQuery.append("entregador.nome, ");

      // d[14]
      sbNativeQuery.append("funcionario.nome, ");

      // d[15]
      sbNativeQuery.append("delivery.observacoes, ");

      // d[16]
      sbNativeQuery.append("delivery.taxaentrega, ");

      // d[17]
      sbNativeQuery.append("notafiscalconsumidor.id, ");

      // d[18]
      sbNativeQuery.append("delivery.datasaiuentrega ");

      sbNativeQuery.append("FROM public.delivery ");

      // LEFT JOINs keep deliveries that have no courier, seller, client or consumer invoice; the
      // columns from the missing side are then null.
      sbNativeQuery.append("LEFT JOIN entregador ");
      sbNativeQuery.append("ON entregador.id = delivery.entregador_id ");

      sbNativeQuery.append("LEFT JOIN funcionario ");
      sbNativeQuery.append("ON funcionario.id = delivery.vendedor_id ");

      sbNativeQuery.append("LEFT JOIN clientefornecedor ");
      sbNativeQuery.append("ON clientefornecedor.id = delivery.cliente_id ");

      sbNativeQuery.append("LEFT JOIN notafiscal.notafiscalconsumidor ");
      sbNativeQuery.append("ON notafiscalconsumidor.delivery_id = delivery.id ");

      sbNativeQuery.append("WHERE delivery.empresa_id = ?empresa ");

      // The date filter is applied only when both bounds are given. Casting delivery.data to date
      // compares whole days, so no time-of-day adjustment is needed here, unlike in findByFiltros.
      if (dataInicial != null && dataFinal != null) {
        sbNativeQuery.append("AND (delivery.data::date between ?di and ?df ) ");
      }

      if (status != null) {
        sbNativeQuery.append("AND delivery.status = ?status ");
      }

      if (cliente != null) {
        sbNativeQuery.append("AND delivery.cliente_id = ?cliente ");
      }

      // This mirrors the courier logic of findByFiltros, with optional inclusion of deliveries
      // that have no courier.
      if (entregador != null && !showSemEntregador) {
        sbNativeQuery.append("AND delivery.entregador_id = ?entregador ");
      } else if (entregador != null && showSemEntregador) {
        sbNativeQuery.append("AND (delivery.entregador_id = ?entregador OR delivery.entregador_id is null) ");
      }

      if (isDelivery != null) {
        sbNativeQuery.append("AND delivery.delivery = ?delivery ");
      }

      // Rows come back in descending id order.
      sbNativeQuery.append("ORDER BY delivery.id DESC ");

      Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString());

      q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
      if (dataInicial != null && dataFinal != null) {
        q.setParameter("di", dataInicial).setParameter("df", dataFinal);
      }
      if (status != null) {
        // The native column holds the status as text, so the enum is bound through its string
        // form.
        q.setParameter("status", status.toString());
      }
      if (cliente != null) {
        q.setParameter("cliente", cliente.getId());
      }
      if (entregador != null) {
        q.setParameter("entregador", entregador.getId());
      }
      if (isDelivery != null) {
        q.setParameter("delivery", isDelivery);
      }

      return (List<Delivery>) q.getResultList();

    } catch (Exception e) {
      log.error("Ocorreu um erro ao fazer a consulta dos deliverys: " + e.getMessage(), e);
      return Lists.newArrayList();
    }
  }

  @Override
  public List<ItemDelivery> findAllItensEmPreparo(Date dataInicial, Date dataFinal) {
    try {
      // Items are joined to their delivery. Items of cancelled deliveries are excluded and the
      // result is kept to the logged company. Only items whose status is in preparation are
      // returned, newest delivery first.
      Query q = createQuery("SELECT i FROM ItemDelivery i LEFT OUTER JOIN Delivery del ON del = i.delivery " +
          "WHERE del.status != :cancelado " +
          "AND del.empresa = :empresa " +
          "AND i.statusItem = :statusItem " +
          "AND del.data between :di and :df " +
          "ORDER BY del.data DESC ");

      // The bounds are used exactly as given, with no truncation, so their time of day limits
      // which deliveries fall in the range.
      q.setParameter("di", dataInicial).setParameter("df", dataFinal);
      q.setParameter("cancelado", StatusDeliveryEnum.CANCELADA);
      q.setParameter("statusItem", StatusItemDeliveryEnum.EM_PREPARO);
      q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

      refreshCache(q);
      return q.getResultList();
    } catch (Exception e) {
      // On any exception the error is logged at debug level and null is returned, not an empty
      // list.
      log.debug("No result.", e);
      return null;
    }
  }

  @Override
  public List<ItemDelivery> findAllItensAtivos(Date dataInicial, Date dataFinal) {
    try {
      // Same shape as findAllItensEmPreparo but without an item-status filter, so items in every
      // status of non-cancelled deliveries are returned.
      Query q = createQuery("SELECT i FROM ItemDelivery i LEFT OUTER JOIN Delivery del ON del = i.delivery " +
          "WHERE del.status != :cancelado " +
          "AND del.empresa = :empresa " +
          "AND del.data between :di and :df " +
          "ORDER BY del.data DESC ");

      q.setParameter("di", dataInicial).setParameter("df", dataFinal);
      q.setParameter("cancelado", StatusDeliveryEnum.CANCELADA);
      q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

      refreshCache(q);
      return q.getResultList();
    } catch (Exception e) {
      log.debug("No result.", e);
      return null;
    }
  }

  @Override
  public List<ItemDelivery> findAllItensPedido(Date dataInicial, Date dataFinal) {
    try {
      // Same shape as findAllItensEmPreparo, but limited to items whose status is PEDIDO.
      Query q = createQuery("SELECT i FROM ItemDelivery i LEFT OUTER JOIN Delivery del ON del = i.delivery " +
          "WHERE del.status != :cancelado " +
          "AND del.empresa = :empresa " +
          "AND i.statusItem = :statusItem " +
          "AND del.data between :di and :df " +
          "ORDER BY del.data DESC ");

      q.setParameter("di", dataInicial).setParameter("df", dataFinal);
      q.setParameter("cancelado", StatusDeliveryEnum.CANCELADA);
      q.setParameter("statusItem", StatusItemDeliveryEnum.PEDIDO);
      q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

      refreshCache(q);
      return q.getResultList();
    } catch (Exception e) {
      log.debug("No result.", e);
      return null;
    }
  }

  @Override
  public List<ItemDelivery> findAllItensByDelivery(Date dataInicial, Date dataFinal, Delivery delivery) {
    try {
      // Returns the items of one delivery, and only when that delivery is not cancelled, belongs
      // to the logged company and has a date within the given range.
      Query q = createQuery("SELECT i FROM ItemDelivery i LEFT OUTER JOIN Delivery del ON del = i.delivery " +
          "WHERE del.status != :cancelado " +
          "AND del.empresa = :empresa " +
          "AND i.delivery = :delivery " +
          "AND del.data between :di and :df " +
          "ORDER BY del.data DESC ");

      // All four parameters must be bound; a null delivery here matches no items.
      q.setParameter("di", dataInicial).setParameter("df", dataFinal);
      q.setParameter("cancelado", StatusDeliveryEnum.CANCELADA);
      q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
      q.setParameter("delivery", delivery);

      refreshCache(q);
      return q.getResultList();
    } catch (Exception e) {
      log.debug("No result.", e);
      return null;
    }
  }
}
