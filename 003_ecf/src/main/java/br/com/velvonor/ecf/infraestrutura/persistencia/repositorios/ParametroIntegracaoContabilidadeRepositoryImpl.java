/*
 * Saves, removes and reads ParametroIntegracaoContabilidade entities; each read refreshes cached
 * instances from the database through the EclipseLink REFRESH hint. Every save goes through merge,
 * so a new entity is inserted as a managed copy while the passed object stays detached. The list
 * returns rows of the company from EmpresaHelper.getEmpresaLogada() with the highest id first.
 * findByEmpresa returns a single row, or null, for the company it is given.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.integracao.ParametroIntegracaoContabilidade;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.integracao.ParametroIntegracaoContabilidadeRepository;

import java.util.List;

import javax.persistence.TypedQuery;

import org.eclipse.persistence.config.HintValues;
import org.eclipse.persistence.config.QueryHints;

public class ParametroIntegracaoContabilidadeRepositoryImpl extends EclipselinkRepository implements ParametroIntegracaoContabilidadeRepository {
	
	@Override
	@Transactional(log = true)
	public void saveOrUpdate(ParametroIntegracaoContabilidade modelo) {
		getEntityManager().merge(modelo);
	}

	@Override
	@Transactional
	public void delete(ParametroIntegracaoContabilidade modelo) {
		// remove accepts only managed instances; a detached argument causes
		// IllegalArgumentException.
		getEntityManager().remove(modelo);
	}

	@Override
	public ParametroIntegracaoContabilidade find(Long id) {
		String q = "select p from ParametroIntegracaoContabilidade p where p.id = :id";
		TypedQuery<ParametroIntegracaoContabilidade> query = getEntityManager().createQuery(q, ParametroIntegracaoContabilidade.class);
		query.setParameter("id", id);
		query.setHint(QueryHints.REFRESH, HintValues.TRUE);
		skipCache(query);
		// When no row has this id, getSingleResult throws NoResultException instead of returning
		// null.
		return query.getSingleResult();
	}

	@Override
	public List<ParametroIntegracaoContabilidade> findAll() {
		String q = "select p from ParametroIntegracaoContabilidade p where p.empresa = :empresa order by p.id desc";
		TypedQuery<ParametroIntegracaoContabilidade> query = getEntityManager().createQuery(q, ParametroIntegracaoContabilidade.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setHint(QueryHints.REFRESH, HintValues.TRUE);
		return query.getResultList();
	}
	@Override
	public ParametroIntegracaoContabilidade findByEmpresa(Empresa empresa) {
		String q = "select p from ParametroIntegracaoContabilidade p where p.empresa = :empresa";
		TypedQuery<ParametroIntegracaoContabilidade> query = getEntityManager().createQuery(q, ParametroIntegracaoContabilidade.class);
		query.setParameter("empresa", empresa);
		query.setHint(QueryHints.REFRESH, HintValues.TRUE);
		skipCache(query);
		// An empty result gives null. Otherwise the query runs again, and a company with several
		// rows makes getSingleResult throw NonUniqueResultException.
		if(query.getResultList().isEmpty()) {
			return null;
		}
		return query.getSingleResult();
	}


	
}
