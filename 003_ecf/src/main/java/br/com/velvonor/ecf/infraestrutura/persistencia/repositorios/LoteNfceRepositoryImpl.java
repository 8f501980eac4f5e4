/*
 * Stores and reads LoteNfce entities through the EntityManager inherited from
 * EclipselinkRepository, and none of the queries filter by company. The lookups for a recibo
 * number and for the latest lot return null on any exception. Callers therefore see the same null
 * for a missing lot and for a failing query.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.LoteNfce;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.LoteNfceRepository;

import java.util.List;

import javax.persistence.Query;

/**
 * Implementação do Repositório para Lote de NFC-e
 */
public class LoteNfceRepositoryImpl extends EclipselinkRepository implements
		LoteNfceRepository {

	@Transactional
	@Override
	public void saveOrUpdate(LoteNfce modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	public LoteNfce find(Long id) {
		Query q = getEntityManager().createQuery(
				"select l from LoteNfce l where l.id = :id");
		q.setParameter("id", id);
		return (LoteNfce) q.getSingleResult();
	}

	@Override
	public List<LoteNfce> findAll() {
		try {
			Query q = getEntityManager()
					.createQuery("select l from LoteNfce l");
			// An empty table gives an empty list from getResultList; null comes back only when the
			// query throws.
			return q.getResultList();
		} catch (Exception e) {
			log.info("Não foi encontrado nenhum lote. Já foram lançadas NFC-e?");
			log.debug(e);
			return null;
		}
	}

	@Override
	public void delete(LoteNfce modelo) {
	}

	@Override
	public LoteNfce findByNumeroRecibo(String numeroRecibo) {
		try {
			Query q = getEntityManager().createQuery(
					"select l from LoteNfce l where l.numeroRecibo = :n");
			q.setParameter("n", numeroRecibo);
			return (LoteNfce) q.getSingleResult();
		} catch (Exception e) {
			log.info("Não foi possível encontrar o lote NFC-e do recibo "
					+ numeroRecibo);
			log.debug(e);
			return null;
		}
	}

	@Override
	public LoteNfce findByUltimoLote() {
		try {
			// Descending id with a one-row cap selects the lot with the highest id: lots 3, 7 and
			// 12 give 12. With no lots, getSingleResult throws and the method returns null.
			Query q = getEntityManager().createQuery(
					"select l from LoteNfce l order by l.id DESC");
			q.setMaxResults(1);
			return (LoteNfce) q.getSingleResult();
		} catch (Exception e) {
			log.info("Não foi possível encontrar o útimo lote do NFC-e. Já foram lançadas NFC-e?");
			log.debug(e);
			return null;
		}
	}

}
