/*
 * Stores and reads train-wagon records through the EclipselinkRepository entity manager. Writes
 * run under @Transactional(log=true), and lookups use typed JPQL queries by id or without any
 * filter.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.VagaoTrem;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.VagaoTremRepository;

import java.util.List;

import javax.persistence.TypedQuery;

public class VagaoTremRepositoryImpl extends EclipselinkRepository implements VagaoTremRepository {
	
	@Override
	@Transactional(log=true)
	public void saveOrUpdate(VagaoTrem modelo) {
		
		// A null id means the wagon is new and is persisted. Otherwise it is merged.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}
	
	@Override
	@Transactional(log=true)
	public void delete(VagaoTrem modelo) {
		
		getEntityManager().remove(modelo);
	}

	@Override
	public VagaoTrem find(Long id) {
	
		String q = "select c from VagaoTrem c where c.id = :id";
		
		TypedQuery<VagaoTrem> query = getEntityManager().createQuery(q, VagaoTrem.class);
		
		query.setParameter("id", id);
		
		// This throws NoResultException when no wagon has this id.
		return query.getSingleResult();
	}

	@Override
	public List<VagaoTrem> findAll() {

		// There is no filter or ordering, so every wagon row is returned.
		String q = "select c from VagaoTrem c";
		
		TypedQuery<VagaoTrem> query = getEntityManager().createQuery(q, VagaoTrem.class);
		
		return query.getResultList();
	}
	
	
}
