/*
 * Stores and queries pizza sizes (TamanhoPizza) through the inherited entity manager, mostly
 * limited to the logged-in company from EmpresaHelper. Active lists can be ordered by codigo or by
 * valor. The is... lookups return one size with the same description or code in that company, or
 * null. retornaUltimoCodigo reads the highest code in the table, and several queries pass through
 * the inherited refreshCache before running.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TamanhoPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TamanhoPizzaRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class TamanhoPizzaRepositoryImpl extends EclipselinkRepository implements TamanhoPizzaRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(TamanhoPizza modelo) {
		// A null id means a new size to persist; otherwise merge writes the state onto the stored
		// row.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(TamanhoPizza modelo) {
		this.getEntityManager().remove(modelo);
	}

	@Override
	public TamanhoPizza find(Long id) {
		StringBuilder jpql = new StringBuilder("select t from TamanhoPizza t where t.id = :id");
		
		Query q = this.getEntityManager().createQuery(jpql.toString());
		q.setParameter("id", id);
		refreshCache(q);
		
		// There is no NoResultException handling here, so an unknown id propagates the exception
		// instead of returning null.
		return (TamanhoPizza) q.getSingleResult();
	}

	@Override
	public List<TamanhoPizza> findAll() {
		StringBuilder jpql = new StringBuilder();
		jpql.append("select t from TamanhoPizza t ");
		jpql.append("where t.ativo = true ");
		jpql.append("and t.empresa = :empresa ");
		jpql.append("order by t.codigo");

		TypedQuery<TamanhoPizza> query = getEntityManager().createQuery(jpql.toString(), TamanhoPizza.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		refreshCache(query);
		return query.getResultList();
	}

	@Override
	public List<TamanhoPizza> findAllDesativados() {
		StringBuilder jpql = new StringBuilder();
		jpql.append("select t from TamanhoPizza t ");
		jpql.append("where t.ativo = false ");
		// This query has no order by clause, so the order of inactive sizes is left to the
		// database.
		jpql.append("and t.empresa = :empresa");
		
		TypedQuery<TamanhoPizza> query = getEntityManager().createQuery(jpql.toString(), TamanhoPizza.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		refreshCache(query);
		return query.getResultList();
	}
	
	@Override
	public List<TamanhoPizza> findByCodigo(Long codigo) {
		StringBuilder jpql = new StringBuilder();
		jpql.append("select t from TamanhoPizza t ");
		// Filters on codigo alone, across every company and regardless of ativo, so the list can
		// hold sizes from several companies.
		jpql.append("where t.codigo = :codigo");

		Query q = this.getEntityManager().createQuery(jpql.toString());
		q.setParameter("codigo", codigo);
		
		return (List<TamanhoPizza>) q.getResultList();
	}

	@Override
	public Long retornaUltimoCodigo() {
		StringBuilder jpql = new StringBuilder();
		// Native SQL over the whole tamanhopizza table with no company filter; MAX over an empty
		// table yields SQL NULL, which comes back as null.
		jpql.append("select max(codigo) from tamanhopizza");
		
		Query q = this.getEntityManager().createNativeQuery(jpql.toString());
		return (Long) q.getSingleResult();
	}

	@Override
	public TamanhoPizza isDescricaoCadastrado(String descricao) {
		StringBuilder sb = new StringBuilder();
		sb.append("select t");
		sb.append(" from TamanhoPizza t");
		// Both sides are uppercased, so 'grande' finds a stored 'Grande'; setMaxResults(1) returns
		// a single match even if several exist.
		sb.append(" where upper(t.descricao) = :descricao");
		sb.append(" and t.empresa = :empresa");
		
		Query q = this.getEntityManager().createQuery(sb.toString());
		q.setParameter("descricao", descricao.toUpperCase());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(1);
		
		try {
			return (TamanhoPizza) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhum tamanho cadastrado com a descrição " + descricao);
			log.debug(e);
			return null;
		}
	}

	@Override
	public TamanhoPizza isCodigoCadastrado(Long numero){
		StringBuilder sb = new StringBuilder();
		sb.append("select t");
		sb.append(" from TamanhoPizza t");
		sb.append(" where t.codigo = :codigo");
		sb.append(" and t.empresa = :empresa");
		
		Query q = this.getEntityManager().createQuery(sb.toString());
		// Unlike findByCodigo, this checks only the logged-in company's sizes, active or not.
		q.setParameter("codigo", numero);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(1);
		
		try {
			return (TamanhoPizza) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhum tamanho cadastrado com o código " + numero);
			log.debug(e);
			return null;
		}
	}

	@Override
	public List<TamanhoPizza> findAllOrderValor() {
		StringBuilder jpql = new StringBuilder();
		jpql.append("select t from TamanhoPizza t ");
		jpql.append("where t.ativo = true ");
		jpql.append("and t.empresa = :empresa ");
		// Same scope as findAll, ordered by valor instead of codigo.
		jpql.append("order by t.valor");

		TypedQuery<TamanhoPizza> query = getEntityManager().createQuery(jpql.toString(), TamanhoPizza.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		refreshCache(query);
		return query.getResultList();
	}
}
