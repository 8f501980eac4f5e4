/*
 * Saves, removes and reads HistoricoIntegracaoProduto records, and counts how many fall on a given
 * day. None of the queries filter by company.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.historicoIntegracaoProduto.HistoricoIntegracaoProduto;
import br.com.velvonor.ecf.dominio.modelo.historicoIntegracaoProduto.HistoricoIntegracaoProdutoRepository;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class HistoricoIntegracaoProdutoRepositoryImpl extends EclipselinkRepository
   implements HistoricoIntegracaoProdutoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(HistoricoIntegracaoProduto modelo) {
		if (modelo.getId() != null)
			this.getEntityManager().merge(modelo);
		else
			this.getEntityManager().persist(modelo);
	}

	@Override
	@Transactional
	public void delete(HistoricoIntegracaoProduto modelo) {
		this.getEntityManager().remove(modelo);
	}

	@Override
	public HistoricoIntegracaoProduto find(Long id) {
		Query q = this.getEntityManager().createQuery("select m from HistoricoIntegracaoProduto m where m.id = :id");
		q.setParameter("id", id);
		// When no row has this id, getSingleResult throws NoResultException, and it reaches the
		// caller.
		return (HistoricoIntegracaoProduto) q.getSingleResult();
	}

	@Override
	public List<HistoricoIntegracaoProduto> findAll() {
		TypedQuery<HistoricoIntegracaoProduto> query =
			getEntityManager().createQuery("select m from HistoricoIntegracaoProduto m  order by m.id desc", HistoricoIntegracaoProduto.class);
		return query.getResultList();
	}

	@Override
	public Long countByData(Date data) {
		// The cast drops the time of day from m.data before comparing, so a record stamped at
		// 10:15 counts for its day when a day-only value is passed.
		Query q = getEntityManager().createQuery("select count(m) from HistoricoIntegracaoProduto m where cast(m.data Date) = :data");
		q.setParameter("data", data);
		// count always yields exactly one row, so getSingleResult cannot fail for lack of results,
		// and no matches give 0L.
		return (Long) q.getSingleResult();
	}

}
