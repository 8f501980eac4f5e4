/*
 * Persists, removes and looks up the cost record (CustoNFe) of an NF-e through the EclipseLink
 * entity manager. Saving merges when an id is present and persists otherwise. The two lookups
 * return null when nothing matches, and only the lookup by id bypasses the cache.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.CustoNFe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.CustoNFeRepository;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscalId;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class CustoNFeRepositoryImpl extends EclipselinkRepository implements CustoNFeRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(CustoNFe modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);

		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(CustoNFe modelo) {
		// JPA remove needs a managed instance; a detached entity must be merged first.
		getEntityManager().remove(modelo);
	}

	@Override
	public CustoNFe find(Long id) {

		try {
			// skipCache makes this lookup read current data instead of cached results, unlike
			// findAll and findByNota.
			Query q = this.getEntityManager().createQuery("select m from CustoNFe m where m.id = :id");
			q.setParameter("id", id);
			skipCache(q);

			return (CustoNFe) q.getSingleResult();

		} catch (NoResultException e) {
			log.info("Não encontrou o custo da NF-e.");
			log.debug(e);
			return null;
		}

	}

	@Override
	public List<CustoNFe> findAll() {
		Query q = this.getEntityManager().createQuery("select m from CustoNFe m");
		return q.getResultList();
	}

	@Override
	public CustoNFe findByNota(NotaFiscalId notaFiscalId) {
		try {
			// The path reaches through the notaFiscal association and compares its NotaFiscalId
			// value object with the given id; more than one match would raise
			// NonUniqueResultException.
			Query q = this.getEntityManager().createQuery("select m from CustoNFe m where m.notaFiscal.notaFiscalId = :id");
			q.setParameter("id", notaFiscalId);

			return (CustoNFe) q.getSingleResult();

		} catch (NoResultException e) {
			log.info("Não encontrou o custo da NF-e.");
			log.debug(e);
			return null;
		}
	}

}
