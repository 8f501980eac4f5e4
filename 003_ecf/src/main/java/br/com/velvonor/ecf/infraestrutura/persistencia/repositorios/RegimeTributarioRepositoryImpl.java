/*
 * Reads RegimeTributario records by id, as a full list through the inherited cache helper, and by
 * codigo; saveOrUpdate and delete have empty bodies.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.dominio.modelo.regimeTributario.RegimeTributario;
import br.com.velvonor.ecf.dominio.modelo.regimeTributario.RegimeTributarioRepository;

import java.util.List;

import javax.persistence.Query;

public class RegimeTributarioRepositoryImpl extends EclipselinkRepository implements RegimeTributarioRepository {

	@Override
	public void saveOrUpdate(RegimeTributario modelo) {}

	@Override
	public void delete(RegimeTributario modelo) {}

	@Override
	public RegimeTributario find(Long id) {
		// EntityManager.find returns null for an unknown id instead of throwing.
		return this.getEntityManager().find(RegimeTributario.class, id);
	}

	@Override
	public List<RegimeTributario> findAll() {
		Query q = this.getEntityManager().createQuery("select r from RegimeTributario r");
		cache(q);
		return q.getResultList();
	}

	@Override
	public RegimeTributario getRegimeTributarioByCodigo(String codigo) {
		Query q = this.getEntityManager().createQuery("select t from RegimeTributario t where t.codigo = :codigo");
		q.setParameter("codigo", codigo);
		// Limiting the query to one row avoids NonUniqueResultException if codigo repeats, but a
		// missing codigo still throws NoResultException.
		q.setMaxResults(1);
		return (RegimeTributario) q.getSingleResult();
	}

}
