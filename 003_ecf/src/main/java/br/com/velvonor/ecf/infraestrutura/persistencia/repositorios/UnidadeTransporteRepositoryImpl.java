/*
 * Stores and reads transport-unit records through the entity manager from EclipselinkRepository.
 * saveOrUpdate and delete run under @Transactional(log=true), and reads use typed JPQL queries.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.UnidadeTransporte;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.UnidadeTransporteRepository;

import java.util.List;

import javax.persistence.TypedQuery;

public class UnidadeTransporteRepositoryImpl extends EclipselinkRepository implements UnidadeTransporteRepository {
	
	@Override
	@Transactional(log=true)
	public void saveOrUpdate(UnidadeTransporte modelo) {
		
		// A null id means the entity is new and is persisted. Otherwise it is merged onto the
		// managed instance.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}
	
	@Override
	@Transactional(log=true)
	public void delete(UnidadeTransporte modelo) {
		
		getEntityManager().remove(modelo);
	}

	@Override
	public UnidadeTransporte find(Long id) {
	
		String q = "select c from UnidadeTransporte c where c.id = :id";
		
		TypedQuery<UnidadeTransporte> query = getEntityManager().createQuery(q, UnidadeTransporte.class);
		
		query.setParameter("id", id);
		
		// This throws NoResultException when the id is absent instead of returning null.
		return query.getSingleResult();
	}

	@Override
	public List<UnidadeTransporte> findAll() {

		// There is no filter or ordering, so every row comes back in the order the database
		// returns it.
		String q = "select c from UnidadeTransporte c";
		
		TypedQuery<UnidadeTransporte> query = getEntityManager().createQuery(q, UnidadeTransporte.class);
		
		return query.getResultList();
	}
	
	
}
