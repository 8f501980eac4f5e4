/*
 * Plain JPA repository for ModalAquaviario. saveOrUpdate chooses merge or persist by whether the
 * id is set, and delete needs a managed instance. Reads are not limited to a company.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal.ModalAquaviario;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal.ModalAquaviarioRepository;

import java.util.List;

import javax.persistence.TypedQuery;

public class ModalAquaviarioRepositoryImpl extends EclipselinkRepository
		implements ModalAquaviarioRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(ModalAquaviario modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional(log = true)
	public void delete(ModalAquaviario modelo) {
		getEntityManager().remove(modelo);
	}

	/**
	 * An unknown id surfaces as NoResultException from getSingleResult; there is no null return.
	 */
	@Override
	public ModalAquaviario find(Long id) {
		final String q = "select c from ModalAquaviario c where c.id = :id";
		final TypedQuery<ModalAquaviario> query = getEntityManager()
				.createQuery(q, ModalAquaviario.class);
		query.setParameter("id", id);
		return query.getSingleResult();
	}

	/**
	 * Returns every ModalAquaviario row, unfiltered and in no defined order.
	 */
	@Override
	public List<ModalAquaviario> findAll() {
		final String q = "select c from ModalAquaviario c";
		final TypedQuery<ModalAquaviario> query = getEntityManager()
				.createQuery(q, ModalAquaviario.class);
		return query.getResultList();
	}

}
