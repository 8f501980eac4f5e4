/*
 * Saves and queries HistoricoPrecoCompraProduto rows, each tied to a Produto and a data, with
 * optional links to a fornecedor, a NotaFiscalEntrada and a referencia. The list queries scoped to
 * the logged-in company come back newest first by data. findUltimoPrecoProduto,
 * findHistoricoByReferencia, findByNotaEntrada and findPrecoCompraProdutoPorData apply no company
 * filter. Single-row lookups other than find return null when nothing matches.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoPrecoCompraProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoPrecoCompraProdutoRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class HistoricoPrecoCompraProdutoRepositoryImpl extends EclipselinkRepository implements HistoricoPrecoCompraProdutoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(HistoricoPrecoCompraProduto modelo) {
		if (modelo.getId() != null)
			this.getEntityManager().merge(modelo);
		else
			this.getEntityManager().persist(modelo);
	}

	@Override
	@Transactional
	public void delete(HistoricoPrecoCompraProduto modelo) {
		// remove accepts only managed instances, so a detached one is merged first and the managed
		// copy that merge returns is the one removed. An instance already in the persistence
		// context is removed directly.
		if (!getEntityManager().contains(modelo)) {
			modelo = getEntityManager().merge(modelo);
		}
		this.getEntityManager().remove(modelo);
	}

	@Override
	public HistoricoPrecoCompraProduto find(Long id) {
		Query q = this.getEntityManager().createQuery("select d from HistoricoPrecoCompraProduto d where d.id = :id");
		q.setParameter("id", id);
		// With no matching id, getSingleResult throws NoResultException, which is not caught here.
		return (HistoricoPrecoCompraProduto) q.getSingleResult();
	}

	@Override
	public List<HistoricoPrecoCompraProduto> findAll() {
		TypedQuery<HistoricoPrecoCompraProduto> query =
			getEntityManager().createQuery("select d from HistoricoPrecoCompraProduto d  " +
				"where d.empresa = :empresa order by d.data desc", HistoricoPrecoCompraProduto.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}

	@Override
	public List<HistoricoPrecoCompraProduto> retornaHistoricoByProduto(Produto p) {
		TypedQuery<HistoricoPrecoCompraProduto> query =
			getEntityManager().createQuery("select d from HistoricoPrecoCompraProduto d  " +
				"where d.empresa = :empresa and d.produto = :produto order by d.data desc", HistoricoPrecoCompraProduto.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setParameter("produto", p);
		return query.getResultList();
	}

	@Override
	public List<HistoricoPrecoCompraProduto> findByNotaEntrada(NotaFiscalEntrada nota) {
		TypedQuery<HistoricoPrecoCompraProduto> query =
			getEntityManager().createQuery("select d from HistoricoPrecoCompraProduto d  " +
				"where d.notaEntrada = :nota", HistoricoPrecoCompraProduto.class);
		query.setParameter("nota", nota);
		return query.getResultList();
	}

	@Override
	public HistoricoPrecoCompraProduto findUltimoPrecoProduto(Produto p) {
		try {
			Query q = getEntityManager().createQuery("select d from HistoricoPrecoCompraProduto d " +
				"where d.produto = :produto order by d.data desc, d.id desc");
			q.setParameter("produto", p);
			// Capping at one row lets getSingleResult return the top row without a
			// NonUniqueResultException. A product with no history ends in the catch and returns
			// null.
			q.setMaxResults(1);
			return (HistoricoPrecoCompraProduto) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi possível encontraro o último preço de compra do produto.");
			log.debug(e);
			return null;
		}
	}

	@Override
	public List<HistoricoPrecoCompraProduto> findHistoricoByFornecedor(ClienteFornecedor fornecedor, Produto p) {
		TypedQuery<HistoricoPrecoCompraProduto> query =
			this.getEntityManager().createQuery(
				"select d from HistoricoPrecoCompraProduto d " +
					" where d.empresa = :empresa " +
					"and d.fornecedor = :fornecedor" +
					" and d.produto = :produto " +
					"order by d.data desc", HistoricoPrecoCompraProduto.class);
		// All three conditions must hold, so the result is one product's history from one supplier
		// within the logged-in company, newest first.
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setParameter("fornecedor", fornecedor);
		query.setParameter("produto", p);
		return query.getResultList();
	}

	@Override
	public HistoricoPrecoCompraProduto findHistoricoByReferencia(String referencia) {
		try {
			Query q = getEntityManager().createQuery("select d from HistoricoPrecoCompraProduto d where d.referencia = :referencia");
			q.setParameter("referencia", referencia);
			this.skipCache(q);
			// The query has no order by, so when several rows share the referencia, the row kept
			// by setMaxResults(1) is whichever the database returns first.
			q.setMaxResults(1);
			return (HistoricoPrecoCompraProduto) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi possível encontrar o histórico de preço de compra pela referência.");
			log.debug(e);
			return null;
		}
	}

	@Override
	public List<HistoricoPrecoCompraProduto> findPrecoCompraProdutoPorData(Produto p, Date data) {
		try {
			Query q = getEntityManager().createQuery("select d from HistoricoPrecoCompraProduto d " +
				"where d.produto = :produto and d.data between :dataIni and :dataFin order by d.data desc, d.id desc");
			q.setParameter("produto", p);
			// Both bounds come from the same date through DateHelper.zerarHoras and
			// DateHelper.ultimaHoras. between includes both ends, and results run newest first,
			// with the higher id first on ties.
			q.setParameter("dataIni", DateHelper.zerarHoras(data));
			q.setParameter("dataFin", DateHelper.ultimaHoras(data));
			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi possível encontraro o último preço de compra do produto.");
			log.debug(e);
			return null;
		}
	}

}
