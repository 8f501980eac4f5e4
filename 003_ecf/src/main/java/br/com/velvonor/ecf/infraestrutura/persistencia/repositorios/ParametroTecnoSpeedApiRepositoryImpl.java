/*
 * Persists and queries the TecnoSpeed API settings with JPA typed queries. Each read calls
 * refreshCache before it runs. findAll is limited to the logged-in company, while findByEmpresa
 * takes the company as an argument.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.tecnospeed.ParametroTecnoSpeedApi;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.tecnospeed.ParametroTecnoSpeedApiRepository;

import java.util.List;

import javax.persistence.TypedQuery;

public class ParametroTecnoSpeedApiRepositoryImpl extends EclipselinkRepository
		implements ParametroTecnoSpeedApiRepository{

	@Override
	@Transactional(log = true)
    public void saveOrUpdate(ParametroTecnoSpeedApi modelo) {
		// Same split as the other repositories: a null id means a new row to persist, and anything
		// else is merged.
		if(modelo.getId() == null)
			getEntityManager().persist(modelo);
		else
			getEntityManager().merge(modelo);
	}

	@Override
	@Transactional
    public void delete(ParametroTecnoSpeedApi modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
    public ParametroTecnoSpeedApi find(Long id) {
		TypedQuery<ParametroTecnoSpeedApi> query = getEntityManager().createQuery(
				"select p from ParametroTecnoSpeedApi p where p.id = :id", ParametroTecnoSpeedApi.class);
		query.setParameter("id", id);
		refreshCache(query);
		// An unknown id reaches the caller as NoResultException, because nothing catches it.
		return query.getSingleResult();
	}

	@Override
	public List<ParametroTecnoSpeedApi> findAll() {
		TypedQuery<ParametroTecnoSpeedApi> query = getEntityManager().createQuery(
				"select p from ParametroTecnoSpeedApi p where p.empresa = :empresa order by p.id desc", ParametroTecnoSpeedApi.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		refreshCache(query);
		return query.getResultList();
	}

	@Override
	public ParametroTecnoSpeedApi findByEmpresa(Empresa empresa) {
		TypedQuery<ParametroTecnoSpeedApi> query = getEntityManager().createQuery(
				"select p from ParametroTecnoSpeedApi p where p.empresa = :empresa", ParametroTecnoSpeedApi.class);
		query.setParameter("empresa", empresa);
		refreshCache(query);
		
		// The emptiness test runs the query once and getSingleResult runs it a second time. With
		// no row the method returns null. With more than one row for the company, getSingleResult
		// throws NonUniqueResultException, so this expects at most one row per company.
		if(query.getResultList().isEmpty()) {
			return null;
		}
		
		return query.getSingleResult();
	}

}
