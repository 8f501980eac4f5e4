/*
 * Stores and looks up Modulo records, which belong to an Empresa and carry a modulo value that
 * findModulo matches against a hash. The company is passed in explicitly rather than read from the
 * logged-in session. delete reattaches detached instances before removing them.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.modulo.Modulo;
import br.com.velvonor.ecf.dominio.modelo.modulo.ModuloRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class ModuloRepositoryImpl extends EclipselinkRepository implements
		ModuloRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(Modulo modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	/**
	 * remove rejects detached entities, so an instance not in the persistence context is first
	 * merged. The managed copy that merge returns is what gets removed; the original argument
	 * stays detached.
	 */
	@Override
	@Transactional
	public void delete(Modulo modelo) {
		if (!getEntityManager().contains(modelo)) {
			modelo = getEntityManager().merge(modelo);
		}
		getEntityManager().remove(modelo);
	}

	@Override
	public Modulo find(Long id) {
		return null;
	}

	/**
	 * Reads every Modulo of all companies and passes the query through skipCache before running
	 * it.
	 */
	@Override
	public List<Modulo> findAll() {
		final Query createQuery = createQuery("select m from Modulo m");
		skipCache(createQuery);
		return createQuery.getResultList();
	}

	/**
	 * Matches the modulo field exactly against the given hash within one company. A missing match
	 * gives null, while two matches would make getSingleResult throw NonUniqueResultException.
	 */
	@Override
	public Modulo findModulo(String hash, Empresa empresa) {
		try {
			final Query q = getEntityManager()
					.createQuery(
							"select m from Modulo m where m.modulo = :hash and m.empresa = :empresa");
			q.setParameter("hash", hash);
			q.setParameter("empresa", empresa);
			return (Modulo) q.getSingleResult();
		} catch (NoResultException ex) {
			log.info("Nenhum modulo encontrado. Verifique se foi informado o hash corretamente");
			log.debug(ex);
			return null;
		}
	}

	/**
	 * Unlike the no-argument findAll, this query is not passed through skipCache.
	 */
	@Override
	public List<Modulo> findAll(Empresa empresa) {
		final Query q = getEntityManager().createQuery(
				"select m from Modulo m where m.empresa = :empresa");
		q.setParameter("empresa", empresa);
		return q.getResultList();
	}

}
