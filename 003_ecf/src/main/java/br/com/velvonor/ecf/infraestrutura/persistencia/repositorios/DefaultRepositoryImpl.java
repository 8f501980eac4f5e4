/*
 * Gives generic access to any entity type by building queries from a Class, an entity name or an
 * attribute name supplied by the caller. It extends DefaultRepository and overrides several of its
 * operations, including saveOrUpdate, delete(T) and merge. Removals run inside @Transactional
 * methods, and deleteNoInvalidate differs from them only in its invalidate = false setting. The
 * lookups use the same entity manager, so their results belong to the current persistence context.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.compartilhado.IDefaultRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;

public class DefaultRepositoryImpl<T> extends DefaultRepository<T>  implements IDefaultRepository<T> {


	/**
	 * Removes the entity like the batch delete does, but the annotation sets invalidate = false.
	 */
	@Override
	@Transactional(invalidate = false)
	public void deleteNoInvalidate(T modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public T find(Long id) {
		return null;
	}
	
	@Override
	public List<T> findAll() {
		return null;
	}

	@Override
	public List<T> findAll(Class<T> clazz) {
		// The criteria query has a root but no condition, so it selects every row of the given
		// entity class.
		CriteriaBuilder criteria = getEntityManager().getCriteriaBuilder();
		CriteriaQuery<T> query = criteria.createQuery(clazz);
		query.from(clazz);
		return getEntityManager().createQuery(query).getResultList();
	}

	@Override
	public List<T> findByParameterResultList(String nameClass, Object value, String parameter) {
		// The entity name and attribute are joined into the JPQL text, while the compared value is
		// bound as a parameter. For example, ("Produto", 5, "codigo") yields a query with the
		// condition c.codigo = :value.
		Query q = getEntityManager().createQuery("select c from " + nameClass + " c where c." + parameter + " = :value");
		q.setParameter("value", value);
		return (List<T>) q.getResultList();
	}

	@Override
	public T findByParameter(String nameClass, Object value, String parameter) {
		try {
			Query q = getEntityManager().createQuery("select c from " + nameClass + " c where c." + parameter + " = :value");
			q.setParameter("value", value);

			// No match returns null; more than one match lets NonUniqueResultException propagate.
			return (T) q.getSingleResult();

		} catch (NoResultException e) {
			return null;
		}
	}

	@Override
	public void saveOrUpdate(T modelo) {

	}

	@Override
	public void delete(T modelo) {
		
	}

	@Override
	public T find(Class<T> classe, Object id) {
		return getEntityManager().find(classe, id);
	}

	@Override
	@Transactional
	public void delete(List<T> models) {

		// All removals happen in one transactional call, so they are flushed together, and each
		// element must be a managed instance.
		for (T t : models) {
			getEntityManager().remove(t);
		}
		
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public T merge(T model) {
		return null;
	}

}
