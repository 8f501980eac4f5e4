/*
 * Stores and reads LoteNfe entities through the EntityManager of EclipselinkRepository, with no
 * company filter in any query. find lets JPA exceptions through, while the list and recibo lookups
 * log any exception and return null.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.LoteNfe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.LoteNfeRepository;

import java.util.List;

import javax.persistence.Query;

public class LoteNfeRepositoryImpl extends EclipselinkRepository implements
		LoteNfeRepository {

	@Transactional
	@Override
	public void saveOrUpdate(LoteNfe modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	public LoteNfe find(Long id) {
		Query q = getEntityManager().createQuery(
				"select l from LoteNfe l where l.id = :id");
		q.setParameter("id", id);
		return (LoteNfe) q.getSingleResult();
	}

	@Override
	public List<LoteNfe> findAll() {
		try {
			// No lots yields an empty list; null is returned only if the query throws.
			Query q = getEntityManager().createQuery("select l from LoteNfe l");
			return q.getResultList();
		} catch (Exception e) {
			log.info("Nenhum lote encontrado. Já foram lançadas NF-e?");
			log.debug(e);
			return null;
		}
	}

	@Override
	public void delete(LoteNfe modelo) {
	}

	@Override
	public LoteNfe findByNumeroRecibo(String numeroRecibo) {
		try {
			Query q = getEntityManager().createQuery(
					"select l from LoteNfe l where l.numeroRecibo = :n");
			q.setParameter("n", numeroRecibo);
			return (LoteNfe) q.getSingleResult();
		} catch (Exception e) {
			log.info("Não foi encontrado o lote NF-e para o recibo "
					+ numeroRecibo);
			log.debug(e);
			return null;
		}
	}
}
