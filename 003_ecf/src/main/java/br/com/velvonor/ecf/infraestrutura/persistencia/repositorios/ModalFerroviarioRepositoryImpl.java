/*
 * Plain JPA repository for ModalFerroviario. An entity with an id is merged and one without is
 * persisted; remove expects an instance managed by the current EntityManager. find and findAll
 * read without any company filter.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal.ModalFerroviario;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal.ModalFerroviarioRepository;

import java.util.List;

import javax.persistence.TypedQuery;

public class ModalFerroviarioRepositoryImpl extends EclipselinkRepository
		implements ModalFerroviarioRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(ModalFerroviario modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional(log = true)
	public void delete(ModalFerroviario modelo) {
		getEntityManager().remove(modelo);
	}

	/**
	 * An id with no row makes getSingleResult throw NoResultException.
	 */
	@Override
	public ModalFerroviario find(Long id) {
		final String q = "select c from ModalFerroviario c where c.id = :id";
		final TypedQuery<ModalFerroviario> query = getEntityManager()
				.createQuery(q, ModalFerroviario.class);
		query.setParameter("id", id);
		return query.getSingleResult();
	}

	/**
	 * Every ModalFerroviario row is returned, with no ordering clause.
	 */
	@Override
	public List<ModalFerroviario> findAll() {
		final String q = "select c from ModalFerroviario c";
		final TypedQuery<ModalFerroviario> query = getEntityManager()
				.createQuery(q, ModalFerroviario.class);
		return query.getResultList();
	}

}
