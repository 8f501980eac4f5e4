/*
 * Stores ParametroBoleto entities and reads them by id, all together, or for the company given by
 * EmpresaHelper.getEmpresaLogada. Only findEmpresaLogada turns a missing row into null; find lets
 * NoResultException through to the caller.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.parametroBoleto.ParametroBoleto;
import br.com.velvonor.ecf.dominio.modelo.parametroBoleto.ParametroBoletoRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class ParametroBoletoRepositoryImpl extends EclipselinkRepository implements ParametroBoletoRepository {

	@Transactional
	@Override
	public void saveOrUpdate(ParametroBoleto modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Transactional(log = true)
	@Override
	public void delete(ParametroBoleto modelo) {
		// Reloads by id so that remove gets a managed instance. An id with no row makes find
		// return null, and remove then throws IllegalArgumentException.
		modelo = getEntityManager().find(ParametroBoleto.class, modelo.getId());
		getEntityManager().remove(modelo);
	}

	@Override
	public ParametroBoleto find(Long id) {
		Query q = getEntityManager().createQuery("select c from ParametroBoleto c where c.id = :id");
		q.setParameter("id", id);
		return (ParametroBoleto) q.getSingleResult();
	}

	@Override
	public List<ParametroBoleto> findAll() {
		// This query is not filtered by company, unlike findEmpresaLogada.
		Query q = getEntityManager().createQuery("select c from ParametroBoleto c");
		return q.getResultList();
	}

	@Override
	public ParametroBoleto findEmpresaLogada() {
		Query q = getEntityManager().createQuery("select c from ParametroBoleto c where c.empresa = :empresa");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		
		try {
			// More than one row for the company throws NonUniqueResultException, which is not
			// caught here.
			return (ParametroBoleto) q.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}
}
