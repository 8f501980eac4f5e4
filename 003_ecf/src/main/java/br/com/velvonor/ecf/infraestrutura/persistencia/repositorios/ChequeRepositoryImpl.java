/*
 * Cheque persistence over the JPA entity manager from EclipselinkRepository: saves, removes and
 * loads single cheques, and builds listings scoped to a company. Listings come in two forms. JPQL
 * queries return Cheque entities. Native SQL queries, the ones named Otimizado, return flat
 * Object[] rows with the status label and the joined names already filled in. Optional filters for
 * situação and nominal client are appended only when that argument is non-null, each with its own
 * bound parameter, and every filtered listing orders by c.data ascending. The native queries
 * compare the status column with StatusCheque.ordinal(), so both the binding and the CASE labels
 * depend on the enum's declaration order.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque.StatusCheque;
import br.com.velvonor.ecf.dominio.modelo.cheque.ChequeRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.situacao.SituacaoCheque;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class ChequeRepositoryImpl extends EclipselinkRepository implements
		ChequeRepository {

	@Override
	@Transactional(log=true)
	public void saveOrUpdate(Cheque modelo) {
		// A null id marks a new cheque, so it is persisted. Otherwise merge copies its state onto
		// a managed instance and the returned reference is dropped, so later changes to modelo are
		// tracked only if it was already managed.
		if (modelo.getId() == null)
			getEntityManager().persist(modelo);
		else
			getEntityManager().merge(modelo);
	}

	@Override
	@Transactional
	public void delete(Cheque modelo) {
		// remove only accepts a managed instance; for a detached cheque JPA throws
		// IllegalArgumentException.
		getEntityManager().remove(modelo);
	}

	@Override
	public Cheque find(Long id) {
		// Returns null when no cheque has this id, as EntityManager.find does.
		return getEntityManager().find(Cheque.class, id);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Cheque> findAll() {
		// No company filter and no skipCache, unlike the company-scoped listings below.
		String query = "select c from Cheque c";
		Query q = createQuery(query);
		return q.getResultList();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Cheque> findChequesEmpresa(Empresa empresa, ClienteFornecedor cliente) {
		// Each optional clause ends with a space so the pieces join into valid JPQL. With a
		// cliente the query becomes "... where c.empresa = :empresa and c.clienteNominal =
		// :cliente order by c.data asc"; without one, the order by follows the company condition
		// directly.
		String query = "select c from Cheque c where c.empresa = :empresa " +
				(cliente != null ? "and c.clienteNominal = :cliente " : "") + "order by c.data asc";
		Query q = createQuery(query);
		q.setParameter("empresa", empresa);
		// A parameter is bound only when its clause was appended, because binding a name the query
		// lacks, or leaving one of its names unbound, makes the query fail.
		if(cliente != null)
			q.setParameter("cliente", cliente);
		skipCache(q);
		return q.getResultList();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Cheque> findChequesEmpresaByStatus(Empresa empresa, StatusCheque status, SituacaoCheque situacao, ClienteFornecedor cliente) {		
		// status is always required, while situacao and cliente each add a clause only when
		// non-null. For example, situacao null with cliente set yields "... c.status = :status and
		// c.clienteNominal = :cliente order by c.data asc".
		String query = "select c from Cheque c where c.empresa = :empresa and c.status = :status " +
				(situacao != null ? "and c.situacao = :situacao " : "") + 
				(cliente != null ? "and c.clienteNominal = :cliente " : "") +
				"order by c.data asc";
		Query q = createQuery(query);
		q.setParameter("empresa", empresa);
		q.setParameter("status", status);
		if(situacao != null)
			q.setParameter("situacao", situacao);
		if(cliente != null)
			q.setParameter("cliente", cliente);
		skipCache(q);
		return q.getResultList();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Object[]> findChequesEmpresaByStatusOtimizado(Empresa empresa, StatusCheque status, SituacaoCheque situacao, ClienteFornecedor cliente) {
		StringBuilder sbQuery = new StringBuilder();
		// Each returned Object[] holds, by index: 0 numero, 1 status label, 2 situação descricao,
		// 3 data, 4 predatado, 5 datacompensado, 6 valor, 7 valorextenso, 8 account id, 9 account
		// descricao, 10 nomefantasia, 11 cpfcnpj, 12 observacao, 13 cheque id. The CASE turns the
		// stored ordinal into text, so 3 comes back as 'A Compensar', and any value outside 0 to 4
		// gives null. The LEFT JOINs keep cheques without a situação, account or client, leaving
		// those columns null.
		sbQuery.append("SELECT c.numero as numero, CASE c.status WHEN 0 THEN 'Lançado'"+
					" WHEN 1 THEN 'Compensado'"+
					" WHEN 2 THEN 'Cancelado'"+
					" WHEN 3 THEN 'A Compensar'"+
					" WHEN 4 THEN 'Devolvido' ELSE null end as status,"+
				"\ts.descricao as situacao,"+ 
				"\tc.data as dataEmissao, c.predatado as bomPara, c.datacompensado as dataCompensado, c.valor as valor, c.valorextenso as valorExtenso,"+ 
				" co.id as numeroConta, co.descricao as conta,"+ 
				" cf.nomefantasia as nomeCliente, cf.cpfcnpj as cpfcnpjCliente, c.observacao as observacao, c.id FROM Cheque c "+ 
				"LEFT JOIN situacaocheque s ON s.id = c.situacao_id "+ 
				"LEFT JOIN conta co ON co.id = c.contacheque_id "+ 
				"LEFT JOIN clientefornecedor cf ON cf.id = c.clientenominal_id "+ 
				"WHERE c.empresa_id = ?empresa and c.status = ?status ");

		// Native SQL compares foreign-key columns, so ids rather than entities are bound below.
		sbQuery.append(situacao != null ? "and c.situacao_id = ?situacao " : "");
		sbQuery.append(cliente != null ? "and c.clientenominal_id = ?cliente " : "");
		sbQuery.append("order by c.data asc");
		
		Query q = createNativeQuery(sbQuery.toString());
		// empresa and status must be non-null here, since getId and ordinal are called on them
		// directly.
		q.setParameter("empresa", empresa.getId());
		// Bound as the ordinal so it matches the integer stored in c.status.
		q.setParameter("status", status.ordinal());
		if(situacao != null)
			q.setParameter("situacao", situacao.getId());
		if(cliente != null)
			q.setParameter("cliente", cliente.getId());
		return q.getResultList();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Object[]> findChequesEmpresaOtimizado(Empresa empresa, ClienteFornecedor cliente) {
		StringBuilder sbQuery = new StringBuilder();
		// Same columns, labels and joins as the status-filtered native query, with only the
		// company and an optional client as conditions.
		sbQuery.append("SELECT c.numero as numero, CASE c.status WHEN 0 THEN 'Lançado'"+
					" WHEN 1 THEN 'Compensado'"+
					" WHEN 2 THEN 'Cancelado'"+
					" WHEN 3 THEN 'A Compensar'"+
					" WHEN 4 THEN 'Devolvido' ELSE null end as status,"+
				"\ts.descricao as situacao,"+ 
				"\tc.data as dataEmissao, c.predatado as bomPara, c.datacompensado as dataCompensado, c.valor as valor, c.valorextenso as valorExtenso,"+ 
				" co.id as numeroConta, co.descricao as conta,"+ 
				" cf.nomefantasia as nomeCliente, cf.cpfcnpj as cpfcnpjCliente, c.observacao as observacao, c.id FROM Cheque c "+ 
				"LEFT JOIN situacaocheque s ON s.id = c.situacao_id "+ 
				"LEFT JOIN conta co ON co.id = c.contacheque_id "+ 
				"LEFT JOIN clientefornecedor cf ON cf.id = c.clientenominal_id "+ 
				"WHERE c.empresa_id = ?empresa ");
		
		// Appended only for a non-null cliente, matching the conditional binding below.
		sbQuery.append(cliente != null ? "and c.clientenominal_id = ?cliente " : "");
			
		sbQuery.append("order by c.data asc");
		
		Query q = createNativeQuery(sbQuery.toString());
		q.setParameter("empresa", empresa.getId());
		if(cliente != null)
			q.setParameter("cliente", cliente.getId());
		return q.getResultList();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Cheque> findChequesACompensarEmpresa(Empresa empresa) {
		// Status is fixed to A_COMPENSAR with no optional filters, and skipCache is not applied.
		String query = "select c from Cheque c where c.empresa = :empresa and c.status = :status order by c.data asc";
		Query q = createQuery(query);
		q.setParameter("empresa", empresa);
		q.setParameter("status", StatusCheque.A_COMPENSAR);
		return q.getResultList();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Cheque> findChequesCompensadosEmpresa(Empresa empresa) {
		// Same as the previous lookup, with status fixed to COMPENSADO.
		String query = "select c from Cheque c where c.empresa = :empresa and c.status = :status order by c.data asc";
		Query q = createQuery(query);
		q.setParameter("empresa", empresa);
		q.setParameter("status", StatusCheque.COMPENSADO);
		return q.getResultList();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Cheque> findChequesByPeriodo(Empresa empresa, Date dataInicial,
			Date dataFinal, ClienteFornecedor cliente) {
		// between is inclusive at both ends, so cheques dated exactly dataInicial or dataFinal are
		// returned.
		Query q = createQuery("select c from Cheque c where c.empresa = :empresa and c.data between :dataInicial and :dataFinal " +
				(cliente != null ? "and c.clienteNominal = :cliente " : "") + "order by c.data asc");
		q.setParameter("empresa", empresa);
		q.setParameter("dataInicial", dataInicial);
		q.setParameter("dataFinal", dataFinal);
		if(cliente != null){
			q.setParameter("cliente", cliente);
		}
		skipCache(q);
		return q.getResultList();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Cheque> findChequesByPeriodoStatus(Empresa empresa, Date dataInicial,
			Date dataFinal, StatusCheque status, SituacaoCheque situacao, ClienteFornecedor cliente) {
		// The period and status are mandatory, and situacao and cliente add clauses only when
		// non-null.
		Query q = createQuery("select c from Cheque c where c.empresa = :empresa and c.data between :dataInicial and :dataFinal and c.status = :status " +
				(situacao != null ? "and c.situacao = :situacao " : "") + 
				(cliente != null ? "and c.clienteNominal = :cliente " : "") + "order by c.data asc");
		q.setParameter("empresa", empresa);
		q.setParameter("dataInicial", dataInicial);
		q.setParameter("dataFinal", dataFinal);
		q.setParameter("status", status);
		if(situacao !=null)
			q.setParameter("situacao", situacao);
		if(cliente != null)
			q.setParameter("cliente", cliente);
		skipCache(q);
		return q.getResultList();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Object[]> findChequesByPeriodoOtimizado(Empresa empresa, Date dataInicial,
			Date dataFinal, ClienteFornecedor cliente) {
		StringBuilder sbQuery = new StringBuilder();
		// Same row layout as the other Otimizado queries, restricted to c.data between the two
		// dates inclusive.
		sbQuery.append("SELECT c.numero as numero, CASE c.status WHEN 0 THEN 'Lançado'"+
				" WHEN 1 THEN 'Compensado'"+
				" WHEN 2 THEN 'Cancelado'"+
				" WHEN 3 THEN 'A Compensar'"+
				" WHEN 4 THEN 'Devolvido' ELSE null end as status,"+
			"\ts.descricao as situacao,"+ 
			"\tc.data as dataEmissao, c.predatado as bomPara, c.datacompensado as dataCompensado, c.valor as valor, c.valorextenso as valorExtenso,"+ 
			" co.id as numeroConta, co.descricao as conta,"+ 
			" cf.nomefantasia as nomeCliente, cf.cpfcnpj as cpfcnpjCliente, c.observacao as observacao, c.id FROM Cheque c "+ 
			"LEFT JOIN situacaocheque s ON s.id = c.situacao_id "+ 
			"LEFT JOIN conta co ON co.id = c.contacheque_id "+ 
			"LEFT JOIN clientefornecedor cf ON cf.id = c.clientenominal_id "+ 
			"WHERE c.empresa_id = ?empresa and c.data between ?dataInicial and ?dataFinal ");

		sbQuery.append(cliente != null ? "and c.clientenominal_id = ?cliente " : "");
		sbQuery.append("order by c.data asc");
		
		Query q = createNativeQuery(sbQuery.toString());
		q.setParameter("empresa", empresa.getId());
		// The dates are bound as java.util.Date values, while entities are reduced to their ids.
		q.setParameter("dataInicial", dataInicial);
		q.setParameter("dataFinal", dataFinal);
		if(cliente != null){
			q.setParameter("cliente", cliente.getId());
		}
		return q.getResultList();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Object[]> findChequesByPeriodoStatusOtimizado(Empresa empresa, Date dataInicial,
			Date dataFinal, StatusCheque status, SituacaoCheque situacao, ClienteFornecedor cliente) {
		StringBuilder sbQuery = new StringBuilder();
		// Combines the status, period, optional situação and optional client conditions over the
		// shared row layout.
		sbQuery.append("SELECT c.numero as numero, CASE c.status WHEN 0 THEN 'Lançado'"+
				" WHEN 1 THEN 'Compensado'"+
				" WHEN 2 THEN 'Cancelado'"+
				" WHEN 3 THEN 'A Compensar'"+
				" WHEN 4 THEN 'Devolvido' ELSE null end as status,"+
			"\ts.descricao as situacao,"+ 
			"\tc.data as dataEmissao, c.predatado as bomPara, c.datacompensado as dataCompensado, c.valor as valor, c.valorextenso as valorExtenso,"+ 
			" co.id as numeroConta, co.descricao as conta,"+ 
			" cf.nomefantasia as nomeCliente, cf.cpfcnpj as cpfcnpjCliente, c.observacao as observacao, c.id FROM Cheque c "+ 
			"LEFT JOIN situacaocheque s ON s.id = c.situacao_id "+ 
			"LEFT JOIN conta co ON co.id = c.contacheque_id "+ 
			"LEFT JOIN clientefornecedor cf ON cf.id = c.clientenominal_id "+ 
			"WHERE c.empresa_id = ?empresa and c.status = ?status and c.data between ?dataInicial and ?dataFinal ");

		sbQuery.append(situacao != null ? "and c.situacao_id = ?situacao " : "");
		sbQuery.append(cliente != null ? "and c.clientenominal_id = ?cliente " : "");
		sbQuery.append("order by c.data asc");
		
		Query q = createNativeQuery(sbQuery.toString());
		q.setParameter("empresa", empresa.getId());
		// The ordinal again, so the enum order must match the stored values and the CASE labels.
		q.setParameter("status", status.ordinal());
		q.setParameter("dataInicial", dataInicial);
		q.setParameter("dataFinal", dataFinal);
		if(situacao !=null)
			q.setParameter("situacao", situacao.getId());
		if(cliente != null){
			q.setParameter("cliente", cliente.getId());
		}
		return q.getResultList();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Cheque> findChequesByPeriodoSituacao(Empresa empresa, Date dataInicial,
			Date dataFinal, ClienteFornecedor cliente, SituacaoCheque situacao) {
		// Unlike findChequesByPeriodoStatus, status is not filtered, so cheques in the period
		// match whatever their status. Here the parameter list takes cliente before situacao.
		Query q = createQuery("select c from Cheque c where c.empresa = :empresa and c.data between :dataInicial and :dataFinal " +
				(situacao != null ? "and c.situacao = :situacao " : "") +
				(cliente != null ? "and c.clienteNominal = :cliente " : "") + "order by c.data asc");
		q.setParameter("empresa", empresa);
		q.setParameter("dataInicial", dataInicial);
		q.setParameter("dataFinal", dataFinal);
		if(situacao !=null)
			q.setParameter("situacao", situacao);
		if(cliente != null)
			q.setParameter("cliente", cliente);
		skipCache(q);
		return q.getResultList();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Object[]> findChequesByPeriodoSituacaoOtimizado(Empresa empresa, Date dataInicial,
			Date dataFinal, ClienteFornecedor cliente, SituacaoCheque situacao) {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT c.numero as numero, CASE c.status WHEN 0 THEN 'Lançado'"+
				" WHEN 1 THEN 'Compensado'"+
				" WHEN 2 THEN 'Cancelado'"+
				" WHEN 3 THEN 'A Compensar'"+
				" WHEN 4 THEN 'Devolvido' ELSE null end as status,"+
			"\ts.descricao as situacao,"+ 
			"\tc.data as dataEmissao, c.predatado as bomPara, c.datacompensado as dataCompensado, c.valor as valor, c.valorextenso as valorExtenso,"+ 
			" co.id as numeroConta, co.descricao as conta,"+ 
			" cf.nomefantasia as nomeCliente, cf.cpfcnpj as cpfcnpjCliente, c.observacao as observacao, c.id FROM Cheque c "+ 
			"LEFT JOIN situacaocheque s ON s.id = c.situacao_id "+ 
			"LEFT JOIN conta co ON co.id = c.contacheque_id "+ 
			"LEFT JOIN clientefornecedor cf ON cf.id = c.clientenominal_id "+ 
			"WHERE c.empresa_id = ?empresa and c.data between ?dataInicial and ?dataFinal ");

		// Same optional situação and client clauses as the JPQL variant, compared by id.
		sbQuery.append(situacao != null ? "and c.situacao_id = ?situacao " : "");
		sbQuery.append(cliente != null ? "and c.clientenominal_id = ?cliente " : "");
		sbQuery.append("order by c.data asc");
		
		Query q = createNativeQuery(sbQuery.toString());
		q.setParameter("empresa", empresa.getId());
		q.setParameter("dataInicial", dataInicial);
		q.setParameter("dataFinal", dataFinal);
		if(situacao !=null)
			q.setParameter("situacao", situacao.getId());
		if(cliente != null)
			q.setParameter("cliente", cliente.getId());
		return q.getResultList();
	}

	/**
	 * Método usado para consultar os cheques que ficaram para o dia atual e apresenta-los no painel da tela principal 
	 * @return lista de cheques
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Object[]> findChequesBomParaHojePainelView(){
		// Each row holds id, numero, valor and observacao for the logged-in company's cheques that
		// are A_COMPENSAR or LANCADO and whose preDatado equals the bound date.
		List<Object[]> cheques;
		try{
			
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("SELECT ");
			sbQuery.append("cheque.id, ");
			sbQuery.append("cheque.numero, ");
			sbQuery.append("cheque.valor, ");
			sbQuery.append("cheque.observacao ");
			sbQuery.append("FROM Cheque cheque ");
			sbQuery.append("WHERE ");
			sbQuery.append("cheque.empresa_id = ?empresa ");
			// The two accepted statuses are bound as ordinals to match the integer column.
			sbQuery.append("AND (cheque.status = ?status OR cheque.status = ?statusLancado) ");
			sbQuery.append("AND cheque.preDatado = ?data ");
			
			Query q = createNativeQuery(sbQuery.toString());
			
			q.setParameter("status", StatusCheque.A_COMPENSAR.ordinal());
			q.setParameter("statusLancado", StatusCheque.LANCADO.ordinal());
			// The company comes from EmpresaHelper rather than a parameter, so a company must be
			// logged in.
			q.setParameter("empresa",EmpresaHelper.getEmpresaLogada().getId());
			// new Date() is the current moment at call time.
			q.setParameter("data", new Date());
			
			cheques = q.getResultList();
		}catch(NoResultException e){
			log.info("Não foi encontrado cheques emitidos bom para hoje para a empresa ["+EmpresaHelper.getEmpresaLogada().getRazaoSocial()+"]");
			log.debug(e);
			cheques = Collections.emptyList();
		}
		
		return cheques;
	}	
}
