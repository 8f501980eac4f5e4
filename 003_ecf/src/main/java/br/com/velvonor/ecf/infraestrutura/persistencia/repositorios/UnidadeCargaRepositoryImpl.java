/*
 * Saves, removes and reads UnidadeCarga records through the inherited entity manager. Reads use
 * plain JPQL with no company filter or refresh hint.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.UnidadeCarga;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.UnidadeCargaRepository;

import java.util.List;

import javax.persistence.TypedQuery;

public class UnidadeCargaRepositoryImpl extends
		EclipselinkRepository implements UnidadeCargaRepository {
	
	@Transactional(log = true)
	public void saveOrUpdate(UnidadeCarga modelo) {

		// A set id means merge, whose returned managed copy is discarded, so a detached modelo
		// stays detached.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Transactional(log = true)
	public void delete(UnidadeCarga modelo) {
		getEntityManager().remove(modelo);
	}

	public UnidadeCarga find(Long id) {
		String q = "select c from UnidadeCarga c where c.id = :id";
		TypedQuery<UnidadeCarga> query = getEntityManager().createQuery(q, UnidadeCarga.class);
		query.setParameter("id", id);
		
		// An unknown id raises NoResultException out of getSingleResult to the caller.
		return query.getSingleResult();
	}

	public List<UnidadeCarga> findAll() {
		String q = "select c from UnidadeCarga c";
		TypedQuery<UnidadeCarga> query = getEntityManager().createQuery(q, UnidadeCarga.class);

		return query.getResultList();
	}

}
