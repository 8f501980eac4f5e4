/*
 * Stores and reads received cheques (ChequeRecebido) through the entity manager inherited from
 * EclipselinkRepository. Writes go through saveOrUpdate and delete. Reads come in two families:
 * JPQL queries that return ChequeRecebido entities and bind whole entity objects, and native SQL
 * queries (the Otimizado and PainelView methods) that return Object[] rows and bind ids and enum
 * ordinals. Optional filters are added to the query text only when their argument is non-null, and
 * the matching setParameter call is guarded by the same null check. All listings except findAll
 * are limited to one empresa.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido.StatusChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebidoRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.situacao.SituacaoCheque;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class ChequeRecebidoRepositoryImpl extends EclipselinkRepository implements ChequeRecebidoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(ChequeRecebido modelo) {
		// A null id marks a cheque not yet stored, so it is persisted. Any other id is merged, but
		// the managed copy that merge returns is discarded, so later changes to modelo itself are
		// not tracked by the entity manager.
		if (modelo.getId() == null) {
			getEntityManager().persist(modelo);
		} else {
			getEntityManager().merge(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(ChequeRecebido modelo) {
		// remove only accepts a managed instance; under JPA a detached ChequeRecebido makes it
		// throw IllegalArgumentException.
		getEntityManager().remove(modelo);
	}

	@Override
	public ChequeRecebido find(Long id) {
		// Returns null when no cheque has this id.
		return getEntityManager().find(ChequeRecebido.class, id);
	}

	@Override
	public List<ChequeRecebido> findAll() {
		// Unfiltered and unordered: it returns cheques of every empresa.
		String query = "select c from ChequeRecebido c";

		Query q = createQuery(query);

		return q.getResultList();
	}

	@Override
	public List<ChequeRecebido> findChequesRecebidosEmpresa(Empresa empresa, ClienteFornecedor cliente) {
		// The cliente clause and its setParameter depend on the same null check. JPA rejects a
		// parameter name that is missing from the query, so changing one without the other breaks
		// the call.
		String query = "select c from ChequeRecebido c where c.empresa = :empresa " 
				+ ((cliente != null) ? "and c.cliente = :cliente " : "")
				+ "order by c.data asc";

		Query q = createQuery(query);

		q.setParameter("empresa", empresa);

		if (cliente != null) {
			q.setParameter("cliente", cliente);
		}

		// Applied to the filtered listings here, but not to findAll or to the fixed-status lookups
		// below.
		skipCache(q);

		return q.getResultList();
	}

	@Override
	public List<ChequeRecebido> findChequesRecebidosEmpresaByStatus(Empresa empresa,
			ChequeRecebido.StatusChequeRecebido status, SituacaoCheque situacao, ClienteFornecedor cliente) {

		// Status is required and bound as the enum itself. Situacao and cliente each add a clause
		// only when non-null; for example, a null situacao with a non-null cliente filters on
		// empresa, status and cliente.
		String query = "select c from ChequeRecebido c where c.empresa = :empresa and c.status = :status "
				+ ((situacao != null) ? "and c.situacao = :situacao " : "")
				+ ((cliente != null) ? "and c.cliente = :cliente " : "")
				+ "order by c.data asc";

		Query q = createQuery(query);

		q.setParameter("empresa", empresa);
		q.setParameter("status", status);

		if (situacao != null) {
			q.setParameter("situacao", situacao);
		}

		if (cliente != null) {
			q.setParameter("cliente", cliente);
		}

		skipCache(q);

		return q.getResultList();
	}

	@Override
	public List<ChequeRecebido> findChequesRecebidosABaixarEmpresa(Empresa empresa) {


		// Fixed to status LANCADO and not cached-skipped; its twin below differs only in the
		// status bound.
		String query = "select c from ChequeRecebido c where c.empresa = :empresa and c.status = :status order by c.data asc";

		Query q = createQuery(query);

		q.setParameter("empresa", empresa);
		q.setParameter("status", StatusChequeRecebido.LANCADO);

		return q.getResultList();
	}

	@Override
	public List<ChequeRecebido> findChequesRecebidosACompensarEmpresa(Empresa empresa) {


		String query = "select c from ChequeRecebido c where c.empresa = :empresa and c.status = :status order by c.data asc";

		Query q = createQuery(query);

		q.setParameter("empresa", empresa);
		// Same query text as above, with A_COMPENSAR in place of LANCADO.
		q.setParameter("status", StatusChequeRecebido.A_COMPENSAR);

		return q.getResultList();
	}

	@Override
	public List<ChequeRecebido> findChequesAPreDatadosEmpresa(Empresa empresa) {

		// Unlike the two lookups above, this result has no ORDER BY, so row order is left to the
		// database.
		String query = "select c from ChequeRecebido c where c.empresa = :empresa and c.status = :status and c.preDatado = :data";
		Query q = createQuery(query);
		q.setParameter("status", StatusChequeRecebido.LANCADO);
		q.setParameter("empresa", empresa);
		// preDatado is a day (DATE), so new Date() is bound as today's date.
		q.setParameter("data", new Date());

		return q.getResultList();
	}

	@Override
	public List<ChequeRecebido> findChequesByPeriodo(Empresa empresa, Date dataInicial, Date dataFinal, ClienteFornecedor cliente) {
		// BETWEEN includes both ends: dataInicial and dataFinal themselves match, so a range from
		// the 1st to the 31st keeps cheques dated on either day.
		Query q = createQuery("select c from ChequeRecebido c where c.empresa = :empresa "
				+ " and c.data between :dataInicial and :dataFinal "
				+ ((cliente != null) ? "and c.cliente = :cliente " : "")
				+ "order by c.data asc");
		q.setParameter("empresa", empresa);
		q.setParameter("dataInicial", dataInicial);
		q.setParameter("dataFinal", dataFinal);

		if (cliente != null) {
			q.setParameter("cliente", cliente);
		}

		skipCache(q);

		return q.getResultList();
	}

	@Override
	public List<ChequeRecebido> findChequesByPeriodoStatus(Empresa empresa, Date dataInicial, Date dataFinal,
			StatusChequeRecebido status, SituacaoCheque situacao, ClienteFornecedor cliente) {

		// Combines the period range with a required status and the optional situacao and cliente
		// clauses, each added only when its argument is non-null.
		Query q = createQuery("select c from ChequeRecebido c where c.empresa = :empresa "
				+ " and c.data between :dataInicial and :dataFinal and c.status = :status "
				+ ((situacao != null) ? "and c.situacao = :situacao " : "") 
				+ ((cliente != null) ? "and c.cliente = :cliente " : "")
				+ "order by c.data asc");

		q.setParameter("empresa", empresa);
		q.setParameter("dataInicial", dataInicial);
		q.setParameter("dataFinal", dataFinal);
		q.setParameter("status", status);

		if (situacao != null) {
			q.setParameter("situacao", situacao);
		}

		if (cliente != null) {
			q.setParameter("cliente", cliente);
		}

		skipCache(q);

		return q.getResultList();
	}

	@Override
	public List<ChequeRecebido> findChequesByPeriodoSituacao(Empresa empresaLogada, Date dataInicial, Date dataFinal,
			ClienteFornecedor cliente, SituacaoCheque situacao) {
		// Here the cliente argument is compared with c.clienteNominal, whereas the other JPQL
		// listings compare it with c.cliente.
		Query q = createQuery("select c from ChequeRecebido c where c.empresa = :empresa "
				+ "and c.data between :dataInicial and :dataFinal "
				+ ((situacao != null) ? "and c.situacao = :situacao " : "")
				+ ((cliente != null) ? "and c.clienteNominal = :cliente " : "")
				+ "order by c.data asc");

		q.setParameter("empresa", empresaLogada);
		q.setParameter("dataInicial", dataInicial);
		q.setParameter("dataFinal", dataFinal);

		if (situacao != null) {
			q.setParameter("situacao", situacao);
		}

		if (cliente != null) {
			q.setParameter("cliente", cliente);
		}

		skipCache(q);

		return q.getResultList();
	}

	@Override
	public List<Object[]> findChequesBomParaHojePainelView() {

		// Uses the logged-in empresa from EmpresaHelper rather than an argument, and selects four
		// columns, so each Object[] holds id, numero, valor and observacao in that order.
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("SELECT ");
			sbQuery.append("cheque.id, ");
			sbQuery.append("cheque.numero, ");
			sbQuery.append("cheque.valor, ");
			sbQuery.append("cheque.observacao ");
			sbQuery.append("FROM ChequeRecebido cheque ");
			sbQuery.append("WHERE ");
			// Native SQL reads the raw foreign-key column, so the empresa id is bound rather than
			// the Empresa entity.
			sbQuery.append("cheque.empresa_id = ?empresa ");
			sbQuery.append("AND cheque.status = ?status ");
			// preDatado is a date column, which compares the untyped parameter new Date() as today.
			sbQuery.append("AND cheque.preDatado = ?data ");


			Query q = createNativeQuery(sbQuery.toString());

			// The status column holds the enum ordinal, so A_COMPENSAR is bound through ordinal();
			// reordering StatusChequeRecebido would change which rows match.
			q.setParameter("status", StatusChequeRecebido.A_COMPENSAR.ordinal());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			q.setParameter("data", new Date());


			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado cheques recebidos bom para hoje para a empresa ["
					+ EmpresaHelper.getEmpresaLogada().getRazaoSocial() + "]");
			log.debug(e);
		}

		// Reached only after the catch, so the caller gets an empty list instead of an exception.
		return Collections.emptyList();
	}

	@Override
	public List<Object[]> findChequesRecebidosEmpresaOtimizado(Empresa empresa, ClienteFornecedor cliente) {
		StringBuilder sbQuery = new StringBuilder();
		// The CASE turns the stored status ordinal back into a label, 0 to 4 in the order Lançado,
		// A Compensar, Repassado, Compensado, Cancelado, and any other value gives null. Each row
		// has 13 columns: id, numero, status label, situacao description, data, predatado, valor,
		// conta, banco, cliente nomefantasia, de, para and observacao. Left joins keep cheques
		// with no situacao or cliente, leaving those columns null.
		sbQuery.append(
				new StringBuilder("SELECT c.id, c.numero, CASE c.status WHEN 0 THEN 'Lan" +
						"\u00e7ado' WHEN 1 THEN 'A Compensar' WHEN 2 THEN 'Repassado' WHEN 3 THEN 'Compensado' WHEN 4 THEN 'Cancelado' ELSE null end as status, s.descricao as situacao, c.data as dataRecebimento, c.predatado as bomPara, c.valor as valor, c.conta as conta, c.banco as banco, cf.nomefantasia as cliente, c.de as recebidoDe, c.para as entreguePara, c.observacao as observacao " +
						"from chequerecebido c left join situacaocheque s on s.id = c.situacao_id left join clientefornecedor cf on cf.id = c.cliente_id left join contapagarreceber cpr on cpr.chequerecebido_id = c.id and cpr.tipo = 0 left join contapagarreceber cprr on cprr.chequerecebido_id = c.id and cprr.tipo = 1 " +
						"where " +
						"c.empresa_id = ?empresa ")
						.append((cliente != null) ? "and c.cliente_id = ?cliente " : "")
						.append("order by c.data asc").toString());

		Query q = createNativeQuery(sbQuery.toString());

		// Ids are bound instead of entities because this is plain SQL over the foreign-key
		// columns.
		q.setParameter("empresa", empresa.getId());

		if (cliente != null) {
			q.setParameter("cliente", cliente.getId());
		}

		return q.getResultList();
	}

	@Override
	public List<Object[]> findChequesRecebidosEmpresaByStatusOtimizado(Empresa empresa,
			ChequeRecebido.StatusChequeRecebido status, SituacaoCheque situacao, ClienteFornecedor cliente) {
		StringBuilder sbQuery = new StringBuilder();
		// Same 13-column row and status labels as findChequesRecebidosEmpresaOtimizado, with a
		// required status and optional situacao and cliente clauses.
		sbQuery.append(
				new StringBuilder("SELECT c.id, c.numero, CASE c.status WHEN 0 THEN 'Lan" +
						"\u00e7ado' WHEN 1 THEN 'A Compensar' WHEN 2 THEN 'Repassado' WHEN 3 THEN 'Compensado' WHEN 4 THEN 'Cancelado' ELSE null end as status, s.descricao as situacao, c.data as dataRecebimento, c.predatado as bomPara, c.valor as valor, c.conta as conta, c.banco as banco, cf.nomefantasia as cliente, c.de as recebidoDe, c.para as entreguePara, c.observacao as observacao " +
						"from chequerecebido c left join situacaocheque s on s.id = c.situacao_id left join clientefornecedor cf on cf.id = c.cliente_id left join contapagarreceber cpr on cpr.chequerecebido_id = c.id and cpr.tipo = 0 left join contapagarreceber cprr on cprr.chequerecebido_id = c.id and cprr.tipo = 1 " +
						"where " +
						"c.empresa_id = ?empresa and c.status = ?status ")
						.append((situacao != null) ? "and c.situacao_id = ?situacao " : "")
						.append((cliente != null) ? "and c.cliente_id = ?cliente " : "")
						.append("order by c.data asc")
						.toString());

		Query q = createNativeQuery(sbQuery.toString());

		q.setParameter("empresa", empresa.getId());
		// Bound by ordinal so it lines up with the numeric status column and with the CASE labels;
		// the situacao filter likewise binds its id.
		q.setParameter("status", status.ordinal());

		if (situacao != null) {
			q.setParameter("situacao", situacao.getId());
		}

		if (cliente != null) {
			q.setParameter("cliente", cliente.getId());
		}

		return q.getResultList();
	}

	@Override
	public List<Object[]> findChequesByPeriodoOtimizado(Empresa empresa, Date dataInicial, Date dataFinal,
			ClienteFornecedor cliente) {
		StringBuilder sbQuery = new StringBuilder();
		// Same 13-column row as the other Otimizado queries, joining only situacaocheque and
		// clientefornecedor. Both period ends are inclusive under BETWEEN.
		sbQuery.append(new StringBuilder("SELECT c.id, c.numero, CASE c.status WHEN 0 THEN 'Lan" +
						"\u00e7ado' WHEN 1 THEN 'A Compensar' WHEN 2 THEN 'Repassado' WHEN 3 THEN 'Compensado' WHEN 4 THEN 'Cancelado' ELSE null end as status, s.descricao as situacao, c.data as dataRecebimento, c.predatado as bomPara, c.valor as valor, c.conta as conta, c.banco as banco, cf.nomefantasia as cliente, c.de as recebidoDe, c.para as entreguePara, c.observacao as observacao " +
						"from chequerecebido c left join situacaocheque s on s.id = c.situacao_id left join clientefornecedor cf on cf.id = c.cliente_id " +
						"where " +
						"c.empresa_id = ?empresa and " + "" +
						" c.data between ?dataInicial and ?dataFinal ")
						.append((cliente != null) ? "and c.cliente_id = ?cliente " : "")
						.append("order by c.data asc").toString());


		Query q = createNativeQuery(sbQuery.toString());

		q.setParameter("empresa", empresa.getId());
		q.setParameter("dataInicial", dataInicial);
		q.setParameter("dataFinal", dataFinal);

		if (cliente != null) {
			q.setParameter("cliente", cliente.getId());
		}

		return q.getResultList();
	}

	@Override
	public List<Object[]> findChequesByPeriodoStatusOtimizado(Empresa empresa, Date dataInicial, Date dataFinal,
			StatusChequeRecebido status, SituacaoCheque situacao, ClienteFornecedor cliente) {
		StringBuilder sbQuery = new StringBuilder();
		// The status clause is appended after the optional cliente clause; since every condition
		// is joined by AND, the order of the clauses does not change which rows match.
		sbQuery.append(new StringBuilder("SELECT c.id, c.numero, CASE c.status WHEN 0 THEN 'Lan" +
						"\u00e7ado' WHEN 1 THEN 'A Compensar' WHEN 2 THEN 'Repassado' WHEN 3 THEN 'Compensado' WHEN 4 THEN 'Cancelado' ELSE null end as status, s.descricao as situacao, c.data as dataRecebimento, c.predatado as bomPara, c.valor as valor, c.conta as conta, c.banco as banco, cf.nomefantasia as cliente, c.de as recebidoDe, c.para as entreguePara, c.observacao as observacao " +
						"from chequerecebido c left join situacaocheque s on s.id = c.situacao_id left join clientefornecedor cf on cf.id = c.cliente_id " +
						"where " +
						"c.empresa_id = ?empresa and c.data between ?dataInicial and ?dataFinal ")
						.append((cliente != null) ? "and c.cliente_id = ?cliente " : "")
						.append("and c.status = ?status ")
						.append((situacao != null) ? "and c.situacao_id = ?situacao " : "")
						.append("order by c.data asc")
						.toString());


		Query q = createNativeQuery(sbQuery.toString());

		q.setParameter("empresa", empresa.getId());
		q.setParameter("dataInicial", dataInicial);
		q.setParameter("dataFinal", dataFinal);
		q.setParameter("status", status.ordinal());

		if (situacao != null) {
			q.setParameter("situacao", situacao.getId());
		}

		if (cliente != null) {
			q.setParameter("cliente", cliente.getId());
		}

		return q.getResultList();
	}

	@Override
	public List<Object[]> findChequesByPeriodoSituacaoOtimizado(Empresa empresaLogada, Date dataInicial, Date dataFinal,
			ClienteFornecedor cliente, SituacaoCheque situacao) {
		StringBuilder sbQuery = new StringBuilder();
		// Unlike the JPQL findChequesByPeriodoSituacao, the cliente filter here compares
		// cliente_id, and status is not filtered at all.
		sbQuery.append(
				new StringBuilder("SELECT c.id, c.numero, CASE c.status WHEN 0 THEN 'Lan" +
						"\u00e7ado' WHEN 1 THEN 'A Compensar' WHEN 2 THEN 'Repassado' WHEN 3 THEN 'Compensado' WHEN 4 THEN 'Cancelado' ELSE null end as status, s.descricao as situacao, c.data as dataRecebimento, c.predatado as bomPara, c.valor as valor, c.conta as conta, c.banco as banco, cf.nomefantasia as cliente, c.de as recebidoDe, c.para as entreguePara, c.observacao as observacao " +
						"from chequerecebido c left join situacaocheque s on s.id = c.situacao_id left join clientefornecedor cf on cf.id = c.cliente_id " +
						"where " +
						"c.empresa_id = ?empresa and c.data between ?dataInicial and ?dataFinal ")
						.append((cliente != null) ? "and c.cliente_id = ?cliente " : "") 
						.append((situacao != null) ? "and c.situacao_id = ?situacao " : "")
						.append("order by c.data asc")
						.toString());


		Query q = createNativeQuery(sbQuery.toString());

		// Each of the optional situacao and cliente parameters is set only when its clause was
		// appended above.
		q.setParameter("empresa", empresaLogada.getId());
		q.setParameter("dataInicial", dataInicial);
		q.setParameter("dataFinal", dataFinal);

		if (situacao != null) {
			q.setParameter("situacao", situacao.getId());
		}

		if (cliente != null) {
			q.setParameter("cliente", cliente.getId());
		}

		return q.getResultList();
	}

}
