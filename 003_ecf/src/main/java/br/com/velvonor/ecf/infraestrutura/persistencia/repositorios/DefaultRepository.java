package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;

/**
 * Generic base repository; unlike the id-based repositories, it decides merge or persist by
 * whether the entity is managed in the current context.
 */
public abstract class DefaultRepository<T> extends EclipselinkRepository implements BasicRepository<T> {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(T modelo) {

		// A detached entity with an existing id is not contained, so it goes to persist.
		if (getEntityManager().contains(modelo)) {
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
