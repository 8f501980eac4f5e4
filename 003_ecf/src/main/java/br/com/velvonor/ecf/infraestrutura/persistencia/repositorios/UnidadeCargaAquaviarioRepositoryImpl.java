/*
 * Saves, removes and reads UnidadeCargaAquaviario records through the inherited entity manager,
 * choosing merge or persist by whether the id is already set.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.UnidadeCargaAquaviario;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.UnidadeCargaAquaviarioRepository;

import java.util.List;

import javax.persistence.TypedQuery;

public class UnidadeCargaAquaviarioRepositoryImpl extends
		EclipselinkRepository implements UnidadeCargaAquaviarioRepository {
	
	@Transactional(log = true)
	public void saveOrUpdate(UnidadeCargaAquaviario modelo) {

		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Transactional(log = true)
	public void delete(UnidadeCargaAquaviario modelo) {
		// remove requires a managed instance; passing a detached one makes JPA throw
		// IllegalArgumentException.
		getEntityManager().remove(modelo);
	}

	public UnidadeCargaAquaviario find(Long id) {
		String q = "select c from UnidadeCargaAquaviario c where c.id = :id";
		TypedQuery<UnidadeCargaAquaviario> query = getEntityManager().createQuery(q, UnidadeCargaAquaviario.class);
		query.setParameter("id", id);
		
		// getSingleResult throws NoResultException for an unknown id; there is no catch here, so
		// callers get the exception rather than null.
		return query.getSingleResult();
	}

	public List<UnidadeCargaAquaviario> findAll() {
		// Returns all rows, with no company filter and no order.
		String q = "select c from UnidadeCargaAquaviario c";
		TypedQuery<UnidadeCargaAquaviario> query = getEntityManager().createQuery(q, UnidadeCargaAquaviario.class);

		return query.getResultList();
	}

}
