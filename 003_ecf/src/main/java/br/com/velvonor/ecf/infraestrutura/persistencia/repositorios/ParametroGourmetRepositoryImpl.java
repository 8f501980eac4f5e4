/*
 * Saves, removes and reads ParametroGourmet entities, with the list and the per-company lookup
 * scoped to one company. Reads go through the inherited createTypedQuery helper plus the
 * EclipseLink REFRESH hint, so cached instances are refreshed from the database.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet.ParametroGourmet;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet.ParametroGourmetRepository;

import java.util.List;

import javax.persistence.TypedQuery;

import org.eclipse.persistence.config.HintValues;
import org.eclipse.persistence.config.QueryHints;

public class ParametroGourmetRepositoryImpl extends EclipselinkRepository implements ParametroGourmetRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(ParametroGourmet modelo) {
		// merge works on a managed copy and does not make the argument managed. A new entity's
		// generated id therefore appears only on the returned copy, which is discarded here.
		getEntityManager().merge(modelo);
	}

	@Override
	@Transactional(log = true)
	public void delete(ParametroGourmet modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public ParametroGourmet find(Long id) {
		TypedQuery<ParametroGourmet> query = createTypedQuery("select c from ParametroGourmet c where c.id = :id",
				ParametroGourmet.class);
		query.setParameter("id", id);
		query.setHint(QueryHints.REFRESH, HintValues.TRUE);
		skipCache(query);
		return query.getSingleResult();
	}

	@Override
	public List<ParametroGourmet> findAll() {
		String q = "select c from ParametroGourmet c where c.empresa = :empresa order by c.id desc";
		TypedQuery<ParametroGourmet> query = createTypedQuery(q, ParametroGourmet.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setHint(QueryHints.REFRESH, HintValues.TRUE);
		return query.getResultList();
	}

	@Override
	public ParametroGourmet findByEmpresa(Empresa empresa) {
		String q = "select c from ParametroGourmet c where c.empresa = :empresa";
		TypedQuery<ParametroGourmet> query = createTypedQuery(q, ParametroGourmet.class);
		query.setParameter("empresa", empresa);
		query.setHint(QueryHints.REFRESH, HintValues.TRUE);
		skipCache(query);
		// The list call only detects the empty case. The entity then comes from a second
		// execution, where getSingleResult throws NonUniqueResultException if the company has more
		// than one row.
		if(query.getResultList().isEmpty()) {
			return null;
		}
		return query.getSingleResult();
	}

}
