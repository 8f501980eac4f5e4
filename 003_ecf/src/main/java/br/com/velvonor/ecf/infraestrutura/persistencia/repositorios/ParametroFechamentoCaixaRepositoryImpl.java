/*
 * Stores and reads ParametroFechamentoCaixa entities through the JPA EntityManager inherited from
 * EclipselinkRepository. Writes use merge and remove under the project's @Transactional
 * annotation. Every read sets the EclipseLink REFRESH hint, so instances already in the cache are
 * overwritten with the database state. The list and the per-company lookup both filter by the
 * company from EmpresaHelper.getEmpresaLogada() and sort by id descending, so the highest id comes
 * first.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroFechamentoCaixa;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroFechamentoCaixaRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

import org.apache.log4j.Logger;
import org.eclipse.persistence.config.HintValues;
import org.eclipse.persistence.config.QueryHints;

public class ParametroFechamentoCaixaRepositoryImpl extends EclipselinkRepository implements ParametroFechamentoCaixaRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(ParametroFechamentoCaixa modelo) {
		// merge copies the state onto a managed instance and returns it. That copy is dropped
		// here, so a new entity passed in stays unmanaged and its own id is not filled in.
		getEntityManager().merge(modelo);
	}

	@Override
	@Transactional
	public void delete(ParametroFechamentoCaixa modelo) {
		// remove accepts only a managed instance; passing a detached one makes JPA throw
		// IllegalArgumentException.
		getEntityManager().remove(modelo);
	}

	@Override
	public ParametroFechamentoCaixa find(Long id) {
		String q = "select p from ParametroFechamentoCaixa p where p.id = :id";
		TypedQuery<ParametroFechamentoCaixa> query = getEntityManager().createQuery(q, ParametroFechamentoCaixa.class);
		query.setParameter("id", id);
		query.setHint(QueryHints.REFRESH, HintValues.TRUE);
		skipCache(query);
		// When no row has this id, getSingleResult throws NoResultException instead of returning
		// null.
		return query.getSingleResult();
	}

	@Override
	public List<ParametroFechamentoCaixa> findAll() {
		String q = "select p from ParametroFechamentoCaixa p where p.empresa = :empresa order by p.id desc";
		TypedQuery<ParametroFechamentoCaixa> query = getEntityManager().createQuery(q, ParametroFechamentoCaixa.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setHint(QueryHints.REFRESH, HintValues.TRUE);
		return query.getResultList();
	}	
	
	@Override
	public ParametroFechamentoCaixa findEmpresaLogada() {
		// Only the no-row case is turned into null. When the company has several rows, only
		// the newest by id is returned.
		try {
			String q = "select p from ParametroFechamentoCaixa p where p.empresa = :empresa order by p.id desc";
			TypedQuery<ParametroFechamentoCaixa> query = getEntityManager().createQuery(q, ParametroFechamentoCaixa.class);
			query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			query.setHint(QueryHints.REFRESH, HintValues.TRUE);
			// The one-row limit is what keeps getSingleResult from throwing
			// NonUniqueResultException when several rows match.
			query.setMaxResults(1);
			return query.getSingleResult();
		} catch (NoResultException e) {
			Logger.getLogger(getClass()).info("Nenhum parametro de fechamento de caixa encontrado retornando null...");
			return null;
		}
	}

}
