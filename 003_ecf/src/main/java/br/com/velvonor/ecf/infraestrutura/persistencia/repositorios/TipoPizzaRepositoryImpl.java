/*
 * Manages pizza types (TipoPizza) for the logged-in company through JPA: save, delete, active and
 * inactive lists, and lookups by code or description that callers can use to detect duplicates.
 * find and both list reads call refreshCache from the base class before running. Several lookups
 * cap the query at one row and turn NoResultException into null. The type with codigo 1 is treated
 * as the company default.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TipoPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TipoPizzaRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class TipoPizzaRepositoryImpl extends EclipselinkRepository implements TipoPizzaRepository{

	@Override
	@Transactional(log=true)
	public void saveOrUpdate(TipoPizza modelo) {
		if(modelo.getId()==null){
			getEntityManager().persist(modelo); 
		}else {
			getEntityManager().merge(modelo); 
		}

	}

	@Override
	@Transactional
	public void delete(TipoPizza modelo) {
		// A detached instance is merged first so that remove receives the managed copy returned by
		// merge; an instance that is already managed is removed directly.
		if(!getEntityManager().contains(modelo))
			modelo = getEntityManager().merge(modelo);
		
		getEntityManager().remove(modelo);
	}

	@Override
	public TipoPizza find(Long id) {
		Query q = getEntityManager().createQuery("select t from TipoPizza t where t.id = :id");
		q.setParameter("id", id);
		// refreshCache is applied before execution; an unknown id still throws NoResultException.
		refreshCache(q);
		return (TipoPizza) q.getSingleResult();
	}

	@Override
	public List<TipoPizza> findAll() {
		// Active types of the logged-in company in codigo order; findAllDesativados is the same
		// query with ativo = false.
		TypedQuery<TipoPizza> query = getEntityManager().createQuery("select t from TipoPizza t where t.ativo = true and t.empresa = :empresa order by t.codigo", TipoPizza.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		refreshCache(query);
		return query.getResultList();
	}
	
	@Override
	public List<TipoPizza> findAllDesativados() {
		TypedQuery<TipoPizza> query = getEntityManager().createQuery("select t from TipoPizza t where t.ativo = false and t.empresa = :empresa order by t.codigo", TipoPizza.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		refreshCache(query);
		return query.getResultList();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<TipoPizza> findByCodigo(Long codigo) {
		// Not scoped by company or ativo, so rows sharing the codigo in different companies all
		// come back.
		Query q = getEntityManager().createQuery("select t from TipoPizza t where t.codigo = :codigo");
		q.setParameter("codigo", codigo);
		return q.getResultList();
	}

	@Override
	public TipoPizza getTipoPadrao() {
		// The default type is the one with codigo 1 in the logged-in company. Capping at one row
		// avoids NonUniqueResultException on duplicates, and a missing default is logged and
		// returned as null.
		Query q = getEntityManager().createQuery("select t from TipoPizza t where t.codigo = 1 and t.empresa = :empresa");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(1);
		try {
			return (TipoPizza) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado o tipo padrão cadastrado. Verifique isso imediatamente!");
			log.debug(e);
		}
		return null;
	}

	@Override
	public Long retornaUltimoCodigo() {
		// Native max over every company's rows, so it yields the highest code across all
		// companies, not per company, and null when the table is empty.
		Query q = getEntityManager().createNativeQuery("select max(codigo) from tipopizza");
		return (Long) q.getSingleResult(); 
	}

	@Override
	public TipoPizza isDescricaoCadastrado(String descricao) {
		// Both sides are upper-cased, so "Grande" and "GRANDE" both match a stored "grande". A
		// null descricao throws NullPointerException before the query runs.
		Query q = getEntityManager().createQuery("select t from TipoPizza t where upper(t.descricao) = :descricao and t.empresa = :empresa");
		q.setParameter("descricao", descricao.toUpperCase());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(1);
		
		try {
			return (TipoPizza) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhum tipo cadastrado com a descrição "+descricao);
			log.debug(e);
		}
		return null;
	}

	@Override
	public TipoPizza isCodigoCadastrado(Long numero) {
		// Returns the first type of the logged-in company with this code, or null when the code is
		// free, so callers can test availability with a null check.
		Query q = getEntityManager().createQuery("select t from TipoPizza t where t.codigo = :codigo and t.empresa = :empresa");
		q.setParameter("codigo", numero);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(1);
		
		try {
			return (TipoPizza) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhum tipo cadastrado com o código "+numero);
			log.debug(e);
		}
		return null;
	}
	
}
