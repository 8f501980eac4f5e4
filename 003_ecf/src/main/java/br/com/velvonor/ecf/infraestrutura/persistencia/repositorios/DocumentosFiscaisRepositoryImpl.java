/*
 * Persists, removes and loads DocumentosFiscais entities through the EntityManager inherited from
 * EclipselinkRepository. Saving merges when the id is set and persists when it is null. Reads
 * apply no company filter.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.DocumentosFiscais;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.DocumentosFiscaisRepository;

import java.util.List;

import javax.persistence.TypedQuery;

public class DocumentosFiscaisRepositoryImpl extends EclipselinkRepository implements DocumentosFiscaisRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(DocumentosFiscais modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional(log = true)
	public void delete(DocumentosFiscais modelo) {
		// The entity must be managed by this EntityManager for remove to succeed.
		getEntityManager().remove(modelo);
	}

	@Override
	public DocumentosFiscais find(Long id) {
		String q = "select c from DocumentosFiscais c where c.id = :id";
		TypedQuery<DocumentosFiscais> query = getEntityManager().createQuery(q,DocumentosFiscais.class);
		query.setParameter("id", id);
		// getSingleResult raises NoResultException when the id matches nothing.
		return query.getSingleResult();
	}

	@Override
	public List<DocumentosFiscais> findAll() {
		// Returns all rows with no ordering or filter.
		String q = "select c from DocumentosFiscais c";
		TypedQuery<DocumentosFiscais> query = getEntityManager().createQuery(q,DocumentosFiscais.class);
		return query.getResultList();
	}

}
