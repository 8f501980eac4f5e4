/*
 * Saves, deletes and looks up TokenIntegracao entities with the inherited entity manager. Every
 * read passes the EclipseLink refresh hint so rows are reloaded. The single-row lookups return
 * null instead of throwing when nothing matches.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.tokensIntegracao.TokenIntegracao;
import br.com.velvonor.ecf.dominio.modelo.tokensIntegracao.TokenIntegracaoRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

public class TokenIntegracaoRepositoryImpl extends
		EclipselinkRepository implements TokenIntegracaoRepository {
	
	@Transactional(log = true)
	public void saveOrUpdate(TokenIntegracao modelo) {

		// An existing id takes merge, whose returned managed copy is dropped, so a detached modelo
		// stays detached.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Transactional(log = true)
	public void delete(TokenIntegracao modelo) {
		// remove needs a managed instance; a detached one makes JPA throw
		// IllegalArgumentException.
		getEntityManager().remove(modelo);
	}

	public List<TokenIntegracao> findAll() {
		String q = "select t from TokenIntegracao t";
		TypedQuery<TokenIntegracao> query = getEntityManager().createQuery(q, TokenIntegracao.class);
		query.setHint("eclipselink.refresh", "True");

		return query.getResultList();
	}

	public TokenIntegracao find(Long id) {
		String q = "select c from TokenIntegracao c where c.id = :id";
		TypedQuery<TokenIntegracao> query = getEntityManager().createQuery(q, TokenIntegracao.class);
		query.setParameter("id", id);
		query.setHint("eclipselink.refresh", "True");

		try {
			return query.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}
	
	@Override
	public TokenIntegracao findByChave(String chave) {
		String q = "select c from TokenIntegracao c where c.chave = :chave";

		TypedQuery<TokenIntegracao> query = getEntityManager().createQuery(q, TokenIntegracao.class);
		query.setParameter("chave", chave);
		query.setHint("eclipselink.refresh", "True");

		try {
			// Only a missing key is caught; two tokens with the same chave make getSingleResult
			// throw NonUniqueResultException to the caller.
			return query.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}

}
