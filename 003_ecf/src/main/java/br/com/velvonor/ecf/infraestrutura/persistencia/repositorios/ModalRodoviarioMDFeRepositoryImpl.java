/*
 * Plain JPA repository for ModalRodoviarioMDFe, with the same shape as the other modal
 * repositories. saveOrUpdate merges or persists depending on the id, and delete removes a managed
 * instance. find and findAll apply no company scoping.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal.ModalRodoviarioMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal.ModalRodoviarioMDFeRepository;

import java.util.List;

import javax.persistence.TypedQuery;

public class ModalRodoviarioMDFeRepositoryImpl extends EclipselinkRepository
		implements ModalRodoviarioMDFeRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(ModalRodoviarioMDFe modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional(log = true)
	public void delete(ModalRodoviarioMDFe modelo) {
		getEntityManager().remove(modelo);
	}

	/**
	 * Throws NoResultException rather than returning null when the id matches no row.
	 */
	@Override
	public ModalRodoviarioMDFe find(Long id) {
		final String q = "select c from ModalRodoviarioMDFe c where c.id = :id";
		final TypedQuery<ModalRodoviarioMDFe> query = getEntityManager()
				.createQuery(q, ModalRodoviarioMDFe.class);
		query.setParameter("id", id);
		return query.getSingleResult();
	}

	/**
	 * Returns all ModalRodoviarioMDFe rows, unfiltered and unordered.
	 */
	@Override
	public List<ModalRodoviarioMDFe> findAll() {
		final String q = "select c from ModalRodoviarioMDFe c";
		final TypedQuery<ModalRodoviarioMDFe> query = getEntityManager()
				.createQuery(q, ModalRodoviarioMDFe.class);
		return query.getResultList();
	}

}
