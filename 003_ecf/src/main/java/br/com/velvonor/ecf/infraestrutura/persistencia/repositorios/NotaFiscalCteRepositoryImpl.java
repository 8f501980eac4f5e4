/*
 * Stores and reads NotaFiscalCte records with the EntityManager from EclipselinkRepository, and
 * lists only those of the company from EmpresaHelper.getEmpresaLogada().
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.NotaFiscalCte;
import br.com.velvonor.ecf.dominio.modelo.cte.NotaFiscalCteRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class NotaFiscalCteRepositoryImpl extends EclipselinkRepository implements NotaFiscalCteRepository {

	@Override
	@Transactional
	public void saveOrUpdate(final NotaFiscalCte modelo) {
		// A null id persists a new record; otherwise it is merged.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(final NotaFiscalCte modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public NotaFiscalCte find(final Long id) {
		// A missing id is logged and returns null instead of throwing NoResultException.
		try {
			final Query q = getEntityManager().createQuery("select n from NotaFiscalCte n where n.id = :id");
			q.setParameter("id", id);
			return (NotaFiscalCte) q.getSingleResult();
		} catch (final NoResultException e) {
			log.warn("Não encontrou a nota fiscal do cte.", e);
			return null;
		}
	}

	@Override
	public List<NotaFiscalCte> findAll() {
		// Every record of the logged company, in no set order.
		final Query q = getEntityManager().createQuery("select n from NotaFiscalCte n where n.empresa = :empresa");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}

}
