/*
 * Reads and writes Papel entities. find goes through an isolated entity manager from
 * VelvonorEntityManager, while the other methods use the inherited one. The list queries filter on
 * the ativo flag, and two of them also leave out the row with id 1.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.usuario.Papel;
import br.com.velvonor.ecf.dominio.modelo.usuario.PapelRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.VelvonorEntityManager;

import java.util.List;

import javax.persistence.Query;

public class PapelRepositoryImpl extends EclipselinkRepository implements PapelRepository {

	@Override
	public Papel find(Long id) {
		Query query = VelvonorEntityManager.getIsolatedEntityManager().createQuery("select p from Papel p where p.id = :id");
		query.setParameter("id", id);
		// Nothing catches the exception here, so an unknown id reaches the caller as
		// NoResultException.
		return (Papel) query.getSingleResult();
	}

	@Transactional
	@Override
	public void saveOrUpdate(Papel modelo) {
		if (modelo.getId() == null)
			getEntityManager().persist(modelo);
		else
			getEntityManager().merge(modelo);
	}

	@Override
	public List<Papel> findAll() {
		return getEntityManager().createQuery("select p from Papel p where p.ativo = true order by p.descricao ").getResultList();
	}
	
	@Override
	public List<Papel> findPapeisUsuario() {
		return getEntityManager().createQuery("select p from Papel p where p.id <> 1 and p.ativo = true").getResultList();
	}

	@Transactional
	@Override
	public void delete(Papel modelo) {
		// Looks the row up again by id so that remove gets an instance managed by this entity
		// manager, even when the caller passes a detached one.
		modelo = getEntityManager().find(Papel.class, modelo.getId());
		getEntityManager().remove(modelo);
	}

	@Override
	public List<Papel> findPapeisAtivos() {
		return getEntityManager().createQuery("select p from Papel p where p.id <> 1 and p.ativo = true order by p.descricao asc").getResultList();
	}
	
	@Override
	public List<Papel> findPapeisDesativados() {
	    Query q = getEntityManager().createQuery("select p from Papel p where p.ativo = false order by p.id ");
	    
	    return q.getResultList();
	}	
}
