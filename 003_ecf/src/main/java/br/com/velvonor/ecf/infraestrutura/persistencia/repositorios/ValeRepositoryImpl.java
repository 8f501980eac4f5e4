/*
 * Stores and queries Vale records. Every read except find by id is limited to the company returned
 * by EmpresaHelper.getEmpresaLogada(). Filters combine funcionario, status and a dataVale date
 * range. The month-based search turns a competencia text into the first and last day of that
 * month, and two of the searches return null instead of a list when an error is caught.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.vale.Vale;
import br.com.velvonor.ecf.dominio.modelo.vale.ValeRepository;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.log4j.Logger;

public class ValeRepositoryImpl extends EclipselinkRepository implements ValeRepository {

	/**
	 * This static log4j logger records the exceptions caught by the period searches before they
	 * return null.
	 */
	private static Logger log = Logger.getLogger(ValeRepositoryImpl.class);
	
	@Override
	@Transactional(log = true)
	public void saveOrUpdate(Vale modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional(log = true)
	public void delete(Vale modelo) {
		// The Vale is reloaded by id so that remove receives a managed instance, because JPA
		// remove throws IllegalArgumentException for a detached entity.
		modelo = getEntityManager().find(Vale.class, modelo.getId());
		getEntityManager().remove(modelo);

	}

	@Override
	public Vale find(Long id) {
		Query q = getEntityManager().createQuery("select c from Vale c where c.id = :id");
		q.setParameter("id", id);

		return (Vale) q.getSingleResult();
	}

	@Override
	public List<Vale> findAll() {
		
		// The only filter is the logged company, so every Vale of that company is returned.
		TypedQuery<Vale> q = createTypedQuery("select s from Vale s where s.empresa = :empresa", Vale.class);
		
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		
		return q.getResultList();

	}

	@Override
	public List<Vale> findAllValeFuncionarioByStatus(Funcionario funcionario, String competencia, Status status) {

		try {
			// competencia is parsed once for each bound. If it cannot be parsed, the
			// ParseException is logged and the method returns null, so callers must check for
			// null.
			Date ini = DateHelper.getPrimeiroDiaMes(DateHelper.parseToDatePeriodo(competencia));
			Date fin = DateHelper.getUltimoDiaMes(DateHelper.parseToDatePeriodo(competencia));
			
			// JPQL between includes both ends, so vales dated on the first or the last day of the
			// month are included.
			TypedQuery<Vale> q = createTypedQuery("select s from Vale s where s.empresa = :empresa and s.funcionario = :funcionario and s.dataVale between :ini and :fin and s.status = :status ", Vale.class);
			
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("funcionario", funcionario);
			q.setParameter("ini", ini);
			q.setParameter("fin", fin);
			q.setParameter("status", status);
			
			return q.getResultList();
			
		} catch (ParseException e) {
			log.error(e);
			return null;
		}
	}

	@Override
	public List<Vale> findAllValesPeriodo(Date dtInicial, Date dtFinal) {
		try {
			
			// Any exception, not only a parse failure, is caught here, logged, and turned into a
			// null return.
			TypedQuery<Vale> q = createTypedQuery("select s from Vale s where s.empresa = :empresa and s.dataVale between :ini and :fin", Vale.class);
			
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("ini", dtInicial);
			q.setParameter("fin", dtFinal);
			
			return q.getResultList();
			
		} catch (Exception e) {
			log.error(e);
			return null;
		}
	}

	@Override
	public List<Vale> findAllValesStatus(Status status) {
		
		StringBuilder query = new StringBuilder();
		
		// The two appended parts form a single query that filters by the logged company and the
		// given status.
		query.append("select s from Vale s where s.empresa = :empresa");
		query.append(" and s.status = :status");
		
		TypedQuery<Vale> q = createTypedQuery(query.toString(), Vale.class);
		
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setParameter("status", status);
		
		return q.getResultList();
	}

	@Override
	public List<Vale> findAllValesStatusFuncionario(Status status, Funcionario funcionario) {
		// Unlike findAllValeFuncionarioByStatus, this query has no date range, so it covers every
		// period of the logged company.
		TypedQuery<Vale> q = createTypedQuery("select s from Vale s where s.empresa = :empresa and s.funcionario = :funcionario and s.status = :status ", Vale.class);
		
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setParameter("funcionario", funcionario);
		q.setParameter("status", status);
		
		return q.getResultList();
	}

}
