package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;

/**
 * Generic base repository; it decides merge or persist by whether the entity is managed in
 * the current context or already has an identifier.
 */
public abstract class DefaultRepository<T> extends EclipselinkRepository implements BasicRepository<T> {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(T modelo) {

		// A detached entity with an existing id is not contained, but still goes to merge.
		if (getEntityManager().contains(modelo)
				|| getEntityManager().getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(modelo) != null) {
			getEntityManager().merge(modelo);

		} else {
			getEntityManager().persist(modelo);
		}

	}

	@Transactional(log = true)
	public T merge(T modelo) {
		return getEntityManager().merge(modelo);
	}

	@Override
	@Transactional
	public void delete(T modelo) {
		getEntityManager().remove(modelo);
	}

}
