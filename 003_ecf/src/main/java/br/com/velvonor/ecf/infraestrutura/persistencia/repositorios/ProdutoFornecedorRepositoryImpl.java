/*
 * Persists and queries ProdutoFornecedor records, each tying a Produto to a ClienteFornecedor and
 * that supplier's codigoInternoFornecedor, and reads purchase-invoice items to give price data for
 * one such record. Writes run under the project's @Transactional annotation, while reads use the
 * inherited entity manager directly. The two lookups by supplier code are limited to the company
 * returned by EmpresaHelper; find, findAll and findAllByProduto are not. Both price methods match
 * ItemNotaFiscalEntrada rows on the record's product and on its supplier code stored in
 * codigoInterno.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoFornecedor;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoFornecedorRepository;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class ProdutoFornecedorRepositoryImpl extends EclipselinkRepository
				implements ProdutoFornecedorRepository {

	@Override
	@Transactional
	public void saveOrUpdate(ProdutoFornecedor modelo) {
		// A null id means the record was never stored, so persist inserts it; otherwise merge
		// copies its state onto a managed instance and leaves modelo itself detached.
		if (modelo.getId() != null)
			this.getEntityManager().merge(modelo);
		else
			this.getEntityManager().persist(modelo);
	}

	@Override
	@Transactional
	public void delete(ProdutoFornecedor modelo) {
		// remove works only on a managed instance; a detached modelo makes the entity manager
		// throw IllegalArgumentException.
		this.getEntityManager().remove(modelo);
	}

	@Override
	public ProdutoFornecedor find(Long id) {
		Query q = this
				.getEntityManager()
				.createQuery(
						"select p from ProdutoFornecedor p where p.id = :id");
		q.setParameter("id", id);
		// getSingleResult throws NoResultException when no row has this id, and unlike the lookups
		// below this method does not catch it.
		return (ProdutoFornecedor) q.getSingleResult();
	}

	@Override
	public List<ProdutoFornecedor> findAll() {
		Query q = this.getEntityManager().createQuery(
				"select p from ProdutoFornecedor p");
		return q.getResultList();
	}

	@Override
	public ProdutoFornecedor getProdutoCodigoInternoFornecedor(
			ClienteFornecedor clifor, String codigoInternoFornecedor) {
		try {
			// Several rows may share supplier, code and company, so ordering by id descending and
			// keeping one result returns the newest. For example, if ids 4 and 9 both match, row 9
			// is returned.
			Query q = this
					.getEntityManager()
					.createQuery(
							"select p from ProdutoFornecedor p where p.codigoInternoFornecedor = :codIntForn "
									+ "and p.clienteFornecedor = :clifor and "
									+ "p.empresa = :empresa order by p.id desc");
			q.setParameter("codIntForn", codigoInternoFornecedor);
			q.setParameter("clifor", clifor);
			// The company comes from EmpresaHelper at call time, so the same arguments can give
			// different results for different logged-in companies.
			q.setParameter("empresa",EmpresaHelper.getEmpresaLogada());
			q.setMaxResults(1);
			return (ProdutoFornecedor) q.getSingleResult();
		} catch (NoResultException e) {
			// A missing match gives null rather than an exception, so callers must check for null.
			return null;
		}
	}
	
	@Override
	public ProdutoFornecedor getProdutoCodigoInternoFornecedorProduto(
			ClienteFornecedor clifor, String codigoInternoFornecedor, Produto produto) {
		try {
			Query q = this
					.getEntityManager()
					.createQuery("select p from ProdutoFornecedor p "
									+ "where p.codigoInternoFornecedor = :codIntForn "
									+ "and p.clienteFornecedor = :clifor and "
									+ "p.empresa = :empresa and p.produto = :produto order by p.id desc");
			q.setParameter("codIntForn", codigoInternoFornecedor);
			q.setParameter("clifor", clifor);
			q.setParameter("empresa",EmpresaHelper.getEmpresaLogada());
			// This is the same lookup as getProdutoCodigoInternoFornecedor, narrowed further to a
			// single Produto.
			q.setParameter("produto", produto);
			q.setMaxResults(1);
			return (ProdutoFornecedor) q.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}

	@Override
	public List<ProdutoFornecedor> findAllByProduto(Produto produto) {
		try {
		Query query = this.getEntityManager().createQuery("select p from ProdutoFornecedor p where p.produto = :prod");
		query.setParameter("prod", produto);
		return query.getResultList();
		} catch (NoResultException e) {
			return null;
		}
	}

	@Override
	public BigDecimal findUltimoPreco(ProdutoFornecedor produto) {
		try {
			// The price is taken from purchase invoice items matched on product and supplier code
			// only; the supplier itself is not part of the filter.
			Query query = this.getEntityManager().createQuery("select p.valorUnitario from ItemNotaFiscalEntrada p "
					+ "where p.produto = :prod and p.codigoInterno = :cod order by p.id desc");
			query.setParameter("prod", produto.getProduto());
			query.setParameter("cod", produto.getCodigoInternoFornecedor());
			// Ordered by id descending, so the newest item's price is returned.
			query.setMaxResults(1);
			return (BigDecimal) query.getSingleResult();
		} catch (NoResultException ex) {
			log.info("Não foi possível encontrar o último preço do item de nota fiscal de compra. Já foi lançada alguma nota de compra com este item?");
			log.debug(ex);
			// Null here means no invoice item has been entered for this product and code yet.
			return null;
		}
	}

	@Override
	public List<ItemNotaFiscalEntrada> findHistoricoPreco(
			ProdutoFornecedor produto) {
		try {
			// There is no ordering and no company filter, so the list comes back in whatever order
			// the database returns.
			Query query = this.getEntityManager().createQuery("select i from ItemNotaFiscalEntrada i "
					+ "where i.produto = :prod and i.codigoInterno = :cod");
			query.setParameter("prod", produto.getProduto());
			query.setParameter("cod", produto.getCodigoInternoFornecedor());
			return query.getResultList();
		} catch (NoResultException ex) {
			log.info("Nenhum histórico de preço encontrado");
			log.debug(ex);
			// An exception path yields an empty list, not null.
			return Lists.newArrayList();
		}
	}

}
