/*
 * Persists and loads AutorizacaoXml entities through the inherited entity manager, with writes run
 * as logged transactions. saveOrUpdate inserts when the id is null and merges otherwise. find
 * throws when the id matches nothing, and findAll returns every row with no company filter.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.AutorizacaoXml;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.AutorizacaoXmlRepository;

import java.util.List;

import javax.persistence.TypedQuery;

public class AutorizacaoXmlRepositoryImpl extends EclipselinkRepository implements AutorizacaoXmlRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(AutorizacaoXml modelo) {
		if (modelo.getId() != null)
			getEntityManager().merge(modelo);
		else
			getEntityManager().persist(modelo);
	}

	@Override
	@Transactional(log = true)
	public void delete(AutorizacaoXml modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public AutorizacaoXml find(Long id) {
		String q = "select c from AutorizacaoXml c where c.id = :id";
		TypedQuery<AutorizacaoXml> query = getEntityManager().createQuery(q, AutorizacaoXml.class);
		query.setParameter("id", id);
		// An unknown id makes getSingleResult throw NoResultException.
		return query.getSingleResult();
	}

	@Override
	public List<AutorizacaoXml> findAll() {
		String q = "select c from AutorizacaoXml c";
		TypedQuery<AutorizacaoXml> query = getEntityManager().createQuery(q, AutorizacaoXml.class);
		return query.getResultList();
	}

}
