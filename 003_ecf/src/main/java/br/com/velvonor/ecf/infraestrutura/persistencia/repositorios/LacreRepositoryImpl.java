/*
 * Persists and looks up the seals (Lacre) of the CT-e modal using the inherited entity manager.
 * find logs an unknown id and returns null, and findAll limits results to the logged-in empresa.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.Lacre;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.LacreRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class LacreRepositoryImpl extends EclipselinkRepository implements LacreRepository {

	@Override
	@Transactional
	public void saveOrUpdate(Lacre modelo) {
		// An existing id routes to merge; a null id means a new seal, which is persisted.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(Lacre modelo) {
		// The seal passed in must be managed by this entity manager, because JPA remove rejects
		// detached entities.
		getEntityManager().remove(modelo);
	}

	@Override
	public Lacre find(Long id) {
		try {
			Query q = getEntityManager().createQuery("select l from Lacre l where l.id = :id");
			q.setParameter("id", id);
			return (Lacre) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não encontrou o lacre do modal do CT-e.");
			log.debug(e);
			return null;
		}
	}

	@Override
	public List<Lacre> findAll() {
		Query q = getEntityManager().createQuery("select l from Lacre l where l.empresa = :empresa");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}		
}
