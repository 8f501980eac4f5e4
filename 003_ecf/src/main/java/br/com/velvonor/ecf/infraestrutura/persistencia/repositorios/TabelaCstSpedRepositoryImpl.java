/*
 * Stores TabelaCstSped rows and queries them by CST code, with optional checks on their validity
 * period between dataInicial and dataFinal. A null dataFinal marks an open-ended period in every
 * date-filtered query. List queries order by codigo and fall back to an empty list on
 * NoResultException, while findByCstAndCodigo returns null when nothing is in force on the given
 * date.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.importacao.TabelaCstSped;
import br.com.velvonor.ecf.dominio.modelo.importacao.TabelaCstSpedRepository;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

public class TabelaCstSpedRepositoryImpl extends EclipselinkRepository implements TabelaCstSpedRepository {

	@Override
	@Transactional
	public void saveOrUpdate(TabelaCstSped modelo) {
		// A null id marks a new row to persist; otherwise the entity is merged into the
		// persistence context.
		if (modelo.getId() == null) {
			this.getEntityManager().persist(modelo);
		} else {
			this.getEntityManager().merge(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(TabelaCstSped modelo) {
		this.getEntityManager().remove(modelo);
	}

	@Override
	public TabelaCstSped find(Long id) {
		// EntityManager.find returns null when no row has this id, rather than throwing.
		return this.getEntityManager().find(TabelaCstSped.class, id);
	}

	@Override
	public List<TabelaCstSped> findAll() {
		try {
			TypedQuery<TabelaCstSped> q = this.createTypedQuery("select t from TabelaCstSped t order by t.codigo", TabelaCstSped.class);
			return q.getResultList();
		} catch (NoResultException e) {
			this.log.warn("Nenhum dado encontrado na tabela CST Sped");
			this.log.debug(e);
			return Lists.newArrayList();
		}
	}

	@Override
	public List<TabelaCstSped> findAllByCst(String cst) {
		try {
			// Returns only entries in force today: started on or before current_date, and either
			// without an end date or ending today or later.
			TypedQuery<TabelaCstSped> q = this.createTypedQuery("select t from TabelaCstSped t where t.cst = :cst_codigo and t.dataInicial <= current_date and (t.dataFinal is null or t.dataFinal >= current_date) order by t.codigo", TabelaCstSped.class);
			q.setParameter("cst_codigo", cst);
			return q.getResultList();
		} catch (NoResultException e) {
			this.log.warn("Nenhum CST foi encontrado com o código " + cst);
			this.log.debug(e);
			return Lists.newArrayList();
		}
	}

	@Override
	public List<TabelaCstSped> findAllByCstSemVigencia(String cst) {
		try {
			// Drops the end-date check, so entries that have already expired come back along with
			// current ones; only entries starting in the future are left out.
			TypedQuery<TabelaCstSped> q = this.createTypedQuery("select t from TabelaCstSped t where t.cst = :cst_codigo and t.dataInicial <= current_date order by t.codigo", TabelaCstSped.class);
			q.setParameter("cst_codigo", cst);
			return q.getResultList();
		} catch (NoResultException e) {
			this.log.warn("Nenhum CST vigente foi encontrado com o código " + cst);
			this.log.debug(e);
			return Lists.newArrayList();
		}
	}

	@Override
	public TabelaCstSped findByCstAndCodigo(String cst, Long codigo, Date data) {
		TypedQuery<TabelaCstSped> q;
		// A row matches when data lies within dataInicial and dataFinal, both inclusive, or on or
		// after dataInicial when dataFinal is null. The second branch is needed because between
		// never matches a null bound, so open-ended rows would otherwise be missed.
		q = this.createTypedQuery("SELECT t FROM TabelaCstSped t"
				+ " WHERE t.cst = :cst AND t.codigo = :codigo"
				+ " AND (:data between t.dataInicial and t.dataFinal"
				+ " OR (:data >= t.dataInicial AND t.dataFinal is null))"
				+ " ORDER BY t.codigo", TabelaCstSped.class);
		q.setParameter("cst", cst);
		q.setParameter("codigo", codigo);
		q.setParameter("data", data);
		// At most one row is read, so overlapping periods for the same cst and codigo do not raise
		// NonUniqueResultException.
		q.setMaxResults(1);
		try {
			return q.getSingleResult();
		} catch (NoResultException e) {
			this.log.warn("Nenhum CST foi encontrado.");
			this.log.debug(e);
		}
		return null;
	}
}
