/*
 * Plain JPA repository for ModalAereo with no company scoping. saveOrUpdate merges when an id is
 * present and persists otherwise; delete removes an instance that must already be managed.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal.ModalAereo;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal.ModalAereoRepository;

import java.util.List;

import javax.persistence.TypedQuery;

public class ModalAereoRepositoryImpl extends EclipselinkRepository implements
		ModalAereoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(ModalAereo modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional(log = true)
	public void delete(ModalAereo modelo) {
		getEntityManager().remove(modelo);
	}

	/**
	 * getSingleResult throws NoResultException for an unknown id instead of returning null.
	 */
	@Override
	public ModalAereo find(Long id) {
		final String q = "select c from ModalAereo c where c.id = :id";
		final TypedQuery<ModalAereo> query = getEntityManager().createQuery(q,
				ModalAereo.class);
		query.setParameter("id", id);
		return query.getSingleResult();
	}

	/**
	 * Loads every ModalAereo row with no filter or ordering.
	 */
	@Override
	public List<ModalAereo> findAll() {
		final String q = "select c from ModalAereo c";
		final TypedQuery<ModalAereo> query = getEntityManager().createQuery(q,
				ModalAereo.class);
		return query.getResultList();
	}

}
