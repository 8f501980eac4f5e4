/*
 * Item types (TipoItem) are looked up by id or by codigo, and the full list goes through the base
 * class's cache helper.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItemRepository;

import java.util.List;

import javax.persistence.Query;

public class TipoItemRepositoryImpl extends EclipselinkRepository implements TipoItemRepository {

	@Override
	public void saveOrUpdate(TipoItem modelo) {
	}

	@Override
	public void delete(TipoItem modelo) {

	}

	@Override
	public TipoItem find(Long id) {
		Query q = getEntityManager().createQuery("select t from TipoItem t where t.id = :id");
		q.setParameter("id", id);
		return (TipoItem) q.getSingleResult();
	}

	@Override
	public TipoItem findCodigo(String codigo) {
		Query q = getEntityManager().createQuery("select t from TipoItem t where t.codigo = :codigo");
		q.setParameter("codigo", codigo);
		// Both single lookups throw NoResultException when nothing matches, and
		// NonUniqueResultException when several rows share the codigo.
		return (TipoItem) q.getSingleResult();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<TipoItem> findAll() {
		Query q = getEntityManager().createQuery("select t from TipoItem t");
		// cache(q) from the base class is applied before the query runs; the list has no filter or
		// ordering.
		cache(q);
		return q.getResultList();
	}

}
