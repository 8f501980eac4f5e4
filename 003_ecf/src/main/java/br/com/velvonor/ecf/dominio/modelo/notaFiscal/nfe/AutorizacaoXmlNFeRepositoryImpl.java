/*
 * Stores and reads AutorizacaoXmlNFe records through the shared EclipseLink entity manager, and
 * wraps writes in the project's logged transaction annotation.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.EclipselinkRepository;

import java.util.List;

import javax.persistence.TypedQuery;

public class AutorizacaoXmlNFeRepositoryImpl extends EclipselinkRepository
		implements AutorizacaoXmlNFeRepository {

	/**
	 * A non-null id is treated as an existing row and merged, and a null id is persisted as new.
	 * merge manages a copy, so later changes to the passed object are not tracked.
	 */
	@Override
	@Transactional(log = true)
	public void saveOrUpdate(final AutorizacaoXmlNFe modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}
	
	@Override
	@Transactional(log = true)
	public void delete(final AutorizacaoXmlNFe modelo) {
		getEntityManager().remove(modelo);
	}
	
	/**
	 * The JPQL names the entity AutorizacaoXml. getSingleResult throws NoResultException when no
	 * row matches, so a missing id raises an exception instead of returning null.
	 */
	@Override
	public AutorizacaoXmlNFe find(final Long id) {
		final String q = "select c from AutorizacaoXml c where c.id = :id";
		final TypedQuery<AutorizacaoXmlNFe> query = getEntityManager().createQuery(q, AutorizacaoXmlNFe.class);
		query.setParameter("id", id);
		return query.getSingleResult();
	}
	
	@Override
	public List<AutorizacaoXmlNFe> findAll() {
		final String q = "select c from AutorizacaoXml c";
		final TypedQuery<AutorizacaoXmlNFe> query = getEntityManager().createQuery(q, AutorizacaoXmlNFe.class);
		return query.getResultList();
	}
}
