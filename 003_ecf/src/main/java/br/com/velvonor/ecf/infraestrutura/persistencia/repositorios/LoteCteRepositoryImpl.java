/*
 * Persists, removes and looks up LoteCte entities through the EclipselinkRepository EntityManager,
 * and no query here filters by company. The list and recibo lookups turn any exception into a
 * logged null. find lets JPA exceptions reach the caller.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.cte.LoteCte;
import br.com.velvonor.ecf.dominio.modelo.cte.LoteCteRepository;

import java.util.List;

import javax.persistence.Query;

public class LoteCteRepositoryImpl extends EclipselinkRepository implements
		LoteCteRepository {

	@Transactional
	@Override
	public void saveOrUpdate(LoteCte modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Transactional
	@Override
	public void delete(LoteCte modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public LoteCte find(Long id) {
		Query q = getEntityManager().createQuery(
				"select l from LoteCte l where l.id = :id");
		q.setParameter("id", id);
		return (LoteCte) q.getSingleResult();
	}

	@Override
	public List<LoteCte> findAll() {
		try {
			// getResultList returns an empty list when there are no lots, so null from this method
			// signals that the query itself failed, not an empty table.
			Query q = getEntityManager().createQuery("select l from LoteCte l");
			return q.getResultList();
		} catch (Exception e) {
			log.info("Nenhum lote encontrado para o CT-e");
			log.debug(e);
			return null;
		}
	}

	@Override
	public LoteCte findByNumeroRecibo(String numeroRecibo) {
		try {
			Query q = getEntityManager().createQuery(
					"select l from LoteCte l where l.numeroRecibo = :n");
			q.setParameter("n", numeroRecibo);
			// Catching Exception covers both no match and several lots sharing the recibo number;
			// both come back as null.
			return (LoteCte) q.getSingleResult();
		} catch (Exception e) {
			log.info("Não foi possível encontrar o lote do CT-e do número de recibo "
					+ numeroRecibo);
			log.debug(e);
			return null;
		}
	}
}
