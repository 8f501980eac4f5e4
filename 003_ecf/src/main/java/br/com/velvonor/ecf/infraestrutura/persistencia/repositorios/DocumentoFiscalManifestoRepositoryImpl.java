/*
 * Persists, removes and loads DocumentoFiscalManifesto entities through the EntityManager
 * inherited from EclipselinkRepository. Saving chooses merge when the id is set and persist when
 * it is null. Neither read filters by the logged-in company.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.DocumentoFiscalManifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.DocumentoFiscalManifestoRepository;

import java.util.List;

import javax.persistence.TypedQuery;

public class DocumentoFiscalManifestoRepositoryImpl extends EclipselinkRepository implements DocumentoFiscalManifestoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(DocumentoFiscalManifesto modelo) {
		// A set id means the record already exists, so it is merged; otherwise persist makes this
		// instance managed.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional(log = true)
	public void delete(DocumentoFiscalManifesto modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public DocumentoFiscalManifesto find(Long id) {
		String q = "select c from DocumentoFiscalManifesto c where c.id = :id";
		TypedQuery<DocumentoFiscalManifesto> query = getEntityManager().createQuery(q,DocumentoFiscalManifesto.class);
		query.setParameter("id", id);
		// Throws NoResultException when no record has the id.
		return query.getSingleResult();
	}

	@Override
	public List<DocumentoFiscalManifesto> findAll() {
		// Loads every manifest document across all companies, in no fixed order.
		String q = "select c from DocumentoFiscalManifesto c";
		TypedQuery<DocumentoFiscalManifesto> query = getEntityManager().createQuery(q,DocumentoFiscalManifesto.class);
		return query.getResultList();
	}

}
