/*
 * Reads and writes LiquidacaoProduto entities through the JPA EntityManager supplied by
 * EclipselinkRepository. Every query except the lookup by id limits rows to the company returned
 * by EmpresaHelper.getEmpresaLogada(), so results depend on which company is logged in. The four
 * getLiquidacaoAtivaBy lookups share one pattern: the ativo flag, a validity window checked
 * against today's date, at most one row, and null instead of an exception when nothing matches.
 * saveOrUpdate chooses between insert and update from the id alone.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.produto.LiquidacaoProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.LiquidacaoProdutoRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;

import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.Query;
import javax.persistence.TemporalType;

public class LiquidacaoProdutoRepositoryImpl extends EclipselinkRepository
		implements LiquidacaoProdutoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(LiquidacaoProduto modelo) {
		// A null id means the entity was never stored, so it is persisted; otherwise merge copies
		// its state onto a managed instance. The managed copy that merge returns is not kept, so
		// later changes to modelo itself are not tracked.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}

	}

	@Transactional(log = true)
	@Override
	public void delete(LiquidacaoProduto modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public LiquidacaoProduto find(Long id) {
		// This lookup has no company filter and does not catch NoResultException, so an unknown id
		// reaches the caller as that exception.
		Query q = createQuery("select l from LiquidacaoProduto l where l.id = :id");
		q.setParameter("id", id);
		q.setMaxResults(1);
		return (LiquidacaoProduto) q.getSingleResult();
	}

	@Override
	public List<LiquidacaoProduto> findAll() {
		Query createQuery = createQuery("select l from LiquidacaoProduto l "
				+ "where l.empresa = :empresa ");
		createQuery.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return createQuery.getResultList();
	}

	@Override
	public List<LiquidacaoProduto> findLiquidacoesParaInativar() {
		StringBuilder sb = new StringBuilder();
		sb.append("select l from LiquidacaoProduto l ");
		sb.append("where l.empresa = :empresa ");
		sb.append("and l.ativo = true ");
		// The end date must be strictly before today. A liquidation ending yesterday is returned;
		// one ending today is not, because the active lookups below still treat it as valid for
		// the whole day.
		sb.append("and l.terminoVigencia < :data");

		Query q = createQuery(sb.toString());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		// TemporalType.DATE binds only the calendar day of now and drops the time, so every
		// comparison against :data is made by day.
		q.setParameter("data", new Date(), TemporalType.DATE);
		return q.getResultList();
	}

	@Override
	public LiquidacaoProduto getLiquidacaoAtivaByProduto(Produto p) {
		try {
			// Joining through the produtos collection makes a liquidation match if the product is
			// any one of its members. The window is inclusive at both ends: a liquidation running
			// from the 1st to the 10th is found on both the 1st and the 10th.
			Query q = createQuery(
					"select l from LiquidacaoProduto l, IN(l.produtos) p "
							+ " where l.empresa = :empresa "
							+ "and l.ativo = true and l.inicioVigencia <= :data "
							+ "and l.terminoVigencia >= :data "
							+ "and p = :prod");
			q.setParameter("prod", p);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("data", new Date(), TemporalType.DATE);
			// This caps the result at one row. The query has no order by, so it does not fix which
			// match comes back when several qualify.
			q.setMaxResults(1);
			return (LiquidacaoProduto) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhuma liquidação foi encontrada para o produto "
					+ p.toString());
			log.debug(e);
			return null;
		} catch (NonUniqueResultException ex) {
			log.info("Mais que uma liquidação foi encontrada para o produto "
					+ p.toString());
			log.debug(ex);
			return null;
		}
	}

	@Override
	public LiquidacaoProduto getLiquidacaoAtivaByDepartamento(Departamento d) {
		try {
			// This uses the same active-and-in-window filter as the product lookup but matches the
			// departamento field directly, and it logs a duplicate at warn level.
			Query q = createQuery("select l from LiquidacaoProduto l "
					+ "where l.empresa = :empresa "
					+ "and l.ativo = true and l.inicioVigencia <= :data "
					+ "and l.terminoVigencia >= :data "
					+ "and l.departamento = :dpto");
			q.setParameter("dpto", d);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("data", new Date(), TemporalType.DATE);
			q.setMaxResults(1);
			return (LiquidacaoProduto) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhuma liquidação foi encontrada para o departamento "
					+ d.toString());
			log.debug(e);
			return null;
		} catch (NonUniqueResultException ex) {
			log.warn("Mais que uma liquidação foi encontrada "
					+ "para o departamento " + d.toString());
			log.debug(ex);
			return null;
		}
	}

	@Override
	public LiquidacaoProduto getLiquidacaoByProduto(Produto p) {
		try {
			// This lookup ignores ativo and the validity dates, sets no row cap and matches
			// through the produto field. Only the no-match case becomes null; a second match makes
			// getSingleResult throw NonUniqueResultException, which propagates.
			Query q = createQuery("select l from LiquidacaoProduto l "
					+ "where l.produto = :prod and l.empresa = :empresa");
			q.setParameter("prod", p);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			return (LiquidacaoProduto) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhuma Liquidacao foi encontrado para o produto "
					+ p.toString());
			log.debug(e);
			return null;
		}
	}

	@Override
	public List<LiquidacaoProduto> findAllAtivas() {
		// The active and inactive lists split on the ativo flag only. Validity dates are not
		// checked, so a liquidation past its end date stays in this list until its flag is
		// cleared.
		Query createQuery = createQuery("select l from LiquidacaoProduto l where l.empresa = :empresa and l.ativo = true");
		createQuery.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return createQuery.getResultList();
	}

	@Override
	public List<LiquidacaoProduto> findAllInativas() {
		Query createQuery = createQuery("select l from LiquidacaoProduto l where l.empresa = :empresa and l.ativo = false");
		createQuery.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return createQuery.getResultList();
	}

	@Override
	public LiquidacaoProduto getLiquidacaoAtivaByMarca(Marca d) {
		try {
			// Same filter and null handling as the department lookup, matching on the marca field.
			Query q = createQuery("select l from LiquidacaoProduto l "
					+ "where l.empresa = :empresa "
					+ "and l.ativo = true and l.inicioVigencia <= :data "
					+ "and l.terminoVigencia >= :data " + "and l.marca = :marca");
			q.setParameter("marca", d);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("data", new Date(), TemporalType.DATE);
			q.setMaxResults(1);
			return (LiquidacaoProduto) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhuma liquidação foi encontrada para a marca "
					+ d.toString());
			log.debug(e);
			return null;
		} catch (NonUniqueResultException ex) {
			log.warn("Mais que uma liquidação foi encontrada " + "para a marca "
					+ d.toString());
			log.debug(ex);
			return null;
		}
	}

	@Override
	public LiquidacaoProduto getLiquidacaoAtivaBySubdepartamento(
			Subdepartamento d) {
		try {
			// Same filter and null handling, matching on the subDepartamento field.
			Query q = createQuery("select l from LiquidacaoProduto l "
					+ "where l.empresa = :empresa "
					+ "and l.ativo = true and l.inicioVigencia <= :data "
					+ "and l.terminoVigencia >= :data "
					+ "and l.subDepartamento = :subdpto");
			q.setParameter("subdpto", d);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("data", new Date(), TemporalType.DATE);
			q.setMaxResults(1);
			return (LiquidacaoProduto) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhuma liquidação foi encontrada para o subdepartamento "
					+ d.toString());
			log.debug(e);
			return null;
		} catch (NonUniqueResultException ex) {
			log.warn("Mais que uma liquidação foi encontrada "
					+ "para o subdepartamento " + d.toString());
			log.debug(ex);
			return null;
		}
	}
}
