/*
 * Stores and reads per-product parameter rows through JPA on the EclipseLink base repository. Most
 * reads are limited to the company returned by EmpresaHelper.getEmpresaLogada(). Writes choose
 * persist or merge depending on whether the id is set. The reads go from a yes/no existence check,
 * to a product's parameter, to the best match for a product, CFOP and state. The two
 * getParametroBy methods log a warning and return null when nothing matches.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProdutoRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class ParametroProdutoRepositoryImpl extends EclipselinkRepository
		implements ParametroProdutoRepository {

	@Override
	@Transactional
	public void saveOrUpdate(ParametroProduto modelo) {
		// A null id marks a new row, so it is persisted. Otherwise merge copies the state into a
		// managed instance and discards the returned copy, so later edits to modelo are not
		// tracked.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
    public void delete(ParametroProduto modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public boolean isExisteParametroproduto(Produto produto) {
		try {
			// Each matching row yields the constant true, and the group by folds them into one
			// row. getSingleResult then sees exactly one value, or throws NoResultException when
			// there is none, which becomes false. Unlike the other reads, this query is not
			// limited to the logged-in company.
			Query q = getEntityManager().createNativeQuery("select true as isPossuiParametro "
                    + " from parametroproduto parametro "
                    + " where produto_id = ?produto_id "
                    + " group by isPossuiParametro ");
			q.setParameter("produto_id", produto.getId());
			return (boolean) q.getSingleResult();
		} catch (NoResultException e) {			
			return false;
		}
	}
	
	@Override
    public ParametroProduto find(Long id) {
		Query q = createQuery("select p from ParametroProduto p where p.id = :id");
		q.setParameter("id", id);
		q.setMaxResults(1);
		// There is no catch here, so an unknown id reaches the caller as NoResultException.
		return (ParametroProduto) q.getSingleResult();
	}

	@Override
	public List<ParametroProduto> findAll() {
		Query createQuery = createQuery("select p from ParametroProduto p where p.empresa = :empresa order by p.produto.id");
		createQuery.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return createQuery.getResultList();
	}

	@Override
	public ParametroProduto getParametroByProduto(Produto p) {
		try {
                Query q = createQuery("select p from ParametroProduto p where p.produto = :prod and p.empresa = :empresa");
                q.setParameter("prod", p);
                q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
                // Capping at one row keeps getSingleResult from throwing when a product has
                // several parameter rows. Without an order by, which of them is returned is not
                // fixed.
                q.setMaxResults(1);
                refreshCache(q);
                return (ParametroProduto) q.getSingleResult();
            } catch (NoResultException e) {
                log.warn("Nenhum parametro foi encontrado para o produto " + p);
                log.debug(e);
                return null;
	        }
	}
	
	@Override
	public ParametroProduto getParametroByProdutoCfopUf(Produto p, CFOP cfop, Estado estado) {
		try {
			// The first row is the most specific match: with the default ascending order nulls
			// commonly sort last, so a row for the given state wins over a stateless one, and
			// among those a row for the given CFOP comes before one that ignores the CFOP.
			Query q = createQuery("select p from ParametroProduto p where p.produto = :prod and p.empresa = :empresa and (p.cfop = :cfop or p.ignorarCfop = true) and (p.estado = :estado or p.estado is null) order by p.estado, p.ignorarCfop asc");
			q.setParameter("prod", p);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			// Rows with ignorarCfop set match any cfop passed, and rows without estado match any
			// state. For example, a row for the given state that ignores the CFOP outranks a
			// stateless row with the exact CFOP, because estado is sorted first.
			q.setParameter("cfop", cfop);
			q.setParameter("estado", estado);
			q.setMaxResults(1);
			refreshCache(q);
			return (ParametroProduto) q.getSingleResult();
		} catch (NoResultException e) {
			log.warn("Nenhum parametro foi encontrado para o produto " + p);
			log.debug(e);
			return null;
		}
	}

}
