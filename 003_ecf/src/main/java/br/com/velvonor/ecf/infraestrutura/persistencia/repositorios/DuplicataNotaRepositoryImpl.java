/*
 * Reads and writes DuplicataNota entities through the EntityManager inherited from
 * EclipselinkRepository. Writes choose persist or merge by whether the id is set, and run under
 * the Transactional annotation. Reads are JPQL queries that, apart from find, bind the company
 * from EmpresaHelper at call time, so one repository serves whichever company is logged in. Every
 * list query orders by due date, newest first. The unpaid, non-cancelled and active filters differ
 * from method to method.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNotaRepository;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;

/**
 * Repository for DuplicataNota; every query except find is limited to the
 * logged-in company from EmpresaHelper.
 */
public class DuplicataNotaRepositoryImpl extends EclipselinkRepository implements DuplicataNotaRepository {

	/**
	 * An entity with no id is new and is persisted. One with an id goes through merge, which
	 * copies its state onto a managed instance and leaves the argument itself detached.
	 */
	@Transactional
	public void saveOrUpdate(DuplicataNota modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	/**
	 * remove works only on an instance managed by the current EntityManager; a detached one makes
	 * JPA throw IllegalArgumentException.
	 */
	@Transactional
	public void delete(DuplicataNota modelo) {
		getEntityManager().remove(modelo);
	}

	/**
	 * getSingleResult throws NoResultException when no row has the id, so the caller gets an
	 * exception rather than null.
	 */
	public DuplicataNota find(Long id) {
		Query q = getEntityManager().createQuery("select d from DuplicataNota d where d.id = :id");
		q.setParameter("id", id);
		return (DuplicataNota) q.getSingleResult();
	}

	/**
	 * Both dates are round-tripped through FormatterHelper's text format, so the bounds carry only
	 * what that format keeps. If parsing fails, the error is logged and the dates are used as
	 * passed. The between test includes both ends.
	 */
	public List<DuplicataNota> findAllPorPeriodo(Date dtInicial, Date dtFinal) {
		try {
			dtInicial = FormatterHelper.parseDate(FormatterHelper.format(dtInicial));
			dtFinal = FormatterHelper.parseDate(FormatterHelper.format(dtFinal));
		} catch (ParseException e) {
			log.error(e);
		}

		Query q = getEntityManager().createQuery("select d from DuplicataNota d where d.pago = false and d.cancelada = false and d.ativa = true and d.dataVencimento between :dtInicial and :dtFinal and d.empresa = :empresa order by d.dataVencimento DESC");
		q.setParameter("dtInicial", dtInicial);
		q.setParameter("dtFinal", dtFinal);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		addCacheAll(q);
		return q.getResultList();
	}

	/**
	 * Uses the same filters as findAllPorPeriodo, but reaches the company through notaFiscal. That
	 * path is an inner join, so duplicatas with no nota fiscal are left out.
	 */
	public List<DuplicataNota> findAllPorPeriodoNfe(Date dtInicial, Date dtFinal) {
		try {
			dtInicial = FormatterHelper.parseDate(FormatterHelper.format(dtInicial));
			dtFinal = FormatterHelper.parseDate(FormatterHelper.format(dtFinal));
		} catch (ParseException e) {
			log.error(e);
		}

		Query q = getEntityManager().createQuery("select d from DuplicataNota d where d.pago = false and d.cancelada = false and d.ativa = true and d.dataVencimento between :dtInicial and :dtFinal and d.notaFiscal.empresa = :empresa order by d.dataVencimento DESC");
		q.setParameter("dtInicial", dtInicial);
		q.setParameter("dtFinal", dtFinal);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		addCacheAll(q);
		return q.getResultList();
	}
	
	/**
	 * Unlike findAllNfe, this keeps cancelled and inactive unpaid duplicatas, and it sets no cache
	 * hints.
	 */
	public List<DuplicataNota> findAll() {
		Query query = getEntityManager().createQuery("select d from DuplicataNota d where d.pago = false and d.notaFiscal.empresa = :empresa order by d.dataVencimento DESC");
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}
	
	/**
	 * Returns only unpaid duplicatas whose nota fiscal has tipoFaturamento 0; findAReceber is the
	 * same query with 1.
	 */
	public List<DuplicataNota> findAPagar() {
		Query query = getEntityManager().createQuery("select d from DuplicataNota d where d.pago = false and d.notaFiscal.empresa = :empresa and d.notaFiscal.notaFiscalId.tipoFaturamento = 0 order by d.dataVencimento DESC");
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}
	
	public List<DuplicataNota> findAReceber() {
		Query query = getEntityManager().createQuery("select d from DuplicataNota d where d.pago = false and d.notaFiscal.empresa = :empresa and d.notaFiscal.notaFiscalId.tipoFaturamento = 1 order by d.dataVencimento DESC");
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}

	/**
	 * Applies the unpaid, non-cancelled and active filters without a date range, with company
	 * scoping through notaFiscal and the ReadAll cache hints.
	 */
	public List<DuplicataNota> findAllNfe() {
		Query q = getEntityManager().createQuery("select d from DuplicataNota d where d.pago = false and d.cancelada = false and d.ativa = true and d.notaFiscal.empresa = :empresa order by d.dataVencimento DESC");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		addCacheAll(q);
		return q.getResultList();
	}

	public DuplicataNota findNumeroDuplicata(Long numero) {
		try {
			// Limited to the logged-in company; any exception, including more than one unpaid match,
			// is logged and turns into a null result.
			Query q = createQuery("select d from DuplicataNota d where d.pago = false and  d.numeroDuplicata = :numero and d.empresa = :empresa");
			q.setParameter("numero", numero);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			return (DuplicataNota) q.getSingleResult();
		} catch (Exception e) {
			log.info("Não foi encontrado nenhuma duplicata com o número " + numero);
			log.debug(e);
		}

		return null;
	}

}
