/*
 * Stores and queries PromocaoProduto records, with lookups for the promotions of a Produto that
 * are active and in force today. A promotion is in force when inicioVigencia is on or before today
 * and terminoVigencia is today or later, or unset. findPromocoesParaInativar returns active
 * promotions whose terminoVigencia has already passed. Saves and deletes run under @Transactional
 * with log = true, and every query except find filters by the company from EmpresaHelper.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProdutoRepository;

import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TemporalType;

public class PromocaoProdutoRepositoryImpl extends EclipselinkRepository
				implements PromocaoProdutoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(PromocaoProduto modelo) {
		// A null id routes the record to persist for insertion; any set id routes it to merge for
		// update.
		if (modelo.getId() != null)
			this.getEntityManager().merge(modelo);
		else
			this.getEntityManager().persist(modelo);
	}

	@Override
	@Transactional(log = true)
	public void delete(PromocaoProduto modelo) {
		this.getEntityManager().remove(modelo);
	}

	@Override
	public PromocaoProduto find(Long id) {
		// This query has no company filter, and a missing id makes getSingleResult throw
		// NoResultException.
		Query q = this.createQuery("select p from PromocaoProduto p where p.id = :id");
		q.setParameter("id", id);
		q.setMaxResults(1);
		return (PromocaoProduto) q.getSingleResult();

	}

	@Override
	public List<PromocaoProduto> findAll() {
		// Ordering by product id keeps all promotions of one product next to each other.
		Query createQuery = this
				.createQuery("select p from PromocaoProduto p where p.empresa = :empresa "
						+ "order by p.produto.id");
		createQuery.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return createQuery.getResultList();
	}
	
	@Override
	public List<PromocaoProduto> findAllAtivas() {
		Query createQuery = this
				.createQuery("select p from PromocaoProduto p where p.empresa = :empresa "
							+ "and p.ativo = true "
							+ "order by p.produto.id");
				createQuery.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
				return createQuery.getResultList();
	}
	
	@Override
	public List<PromocaoProduto> findAllInativas() {
		Query createQuery = this
				.createQuery("select p from PromocaoProduto p where p.empresa = :empresa "
							+ "and p.ativo = false "
							+ "order by p.produto.id");
				createQuery.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
				return createQuery.getResultList();
	}

	@Override
	public PromocaoProduto getPromocaoAtivoByProduto(Produto p) {
		try {
			
		// Without an order by, when several promotions are in force at once, the database decides
		// which one setMaxResults(1) returns.
		Query q = this
				.createQuery("select p from PromocaoProduto p where p.produto = :prod "
								+ "and p.empresa = :empresa "
								+ "and p.ativo = true "
								+ "and p.inicioVigencia <= :data "
								+ "and (p.terminoVigencia >= :data or p.terminoVigencia is null)");
		q.setParameter("prod", p);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		// The vigência fields are days (DATE), so now is compared as today: in force through the last day.
		q.setParameter("data", new Date(), TemporalType.DATE);
		q.setMaxResults(1);
		return (PromocaoProduto) q.getSingleResult();
		
		} catch (NoResultException e) {
			log.info("Nenhuma promoção foi encontrado para o produto " + p.toString());
			log.debug(e);
			// Null signals that the product has no promotion in force today.
			return null;
		}
	}
	
	@Override
	public List<PromocaoProduto> getListaPromocaoAtivoByProduto(Produto p) {
		try {
			
		// Rows are sorted by quantidadeTipo ascending and then by quantidadeMinima descending. For
		// example, minimums 1, 10 and 5 within one quantidadeTipo come back as 10, 5, 1.
		Query q = this
				.createQuery("select p from PromocaoProduto p where p.produto = :prod "
								+ "and p.empresa = :empresa "
								+ "and p.ativo = true "
								+ "and p.inicioVigencia <= :data "
								+ "and (p.terminoVigencia >= :data or p.terminoVigencia is null) "
								+ "order by p.quantidadeTipo ASC, p.quantidadeMinima DESC");
		q.setParameter("prod", p);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		// The current date is bound as a DATE here as well, so a promotion stays in force through
		// its final day.
		q.setParameter("data", new Date(), TemporalType.DATE);
		return q.getResultList();
		
		} catch (NoResultException e) {
			log.info("Nenhuma promoção foi encontrado para o produto " + p.toString());
			log.debug(e);
			return null;
		}
	}
	
	@Override
	public List<PromocaoProduto> getListaPromocaoByProduto(Produto p) {
		try {
			
		// This list has no ativo or date filter, so inactive and expired promotions appear too, in
		// the same sort order.
		Query q = this
				.createQuery("select p from PromocaoProduto p where p.produto = :prod "
								+ "and p.empresa = :empresa "
								+ "order by p.quantidadeTipo ASC, p.quantidadeMinima DESC");
		q.setParameter("prod", p);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
		
		} catch (NoResultException e) {
			log.info("Nenhuma promoção foi encontrado para o produto " + p.toString());
			log.debug(e);
			return null;
		}
	}

	@Override
	public List<PromocaoProduto> findPromocoesParaInativar() {
		// The strict < means a promotion ending today is not returned, and a null terminoVigencia
		// never matches. For example, one that ended yesterday is returned.
		Query q = this
				.createQuery("select p from PromocaoProduto p where p.empresa = :empresa "
								+ "and p.ativo = true "
								+ "and p.terminoVigencia < :data order by p.produto.id");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setParameter("data", new Date(), TemporalType.DATE);
		return q.getResultList();
	}

}
