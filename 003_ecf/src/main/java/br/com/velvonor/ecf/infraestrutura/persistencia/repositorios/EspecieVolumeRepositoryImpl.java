/*
 * Stores and reads EspecieVolume records with the inherited EntityManager, using merge or persist
 * depending on whether an id is set. The listings split records by the ativo flag: active ones in
 * findAll and inactive ones in findAllDesativados, both ordered by id and neither limited to a
 * company. findByDesc turns a lookup by exact description into a yes-or-no answer.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.especieVolume.EspecieVolume;
import br.com.velvonor.ecf.dominio.modelo.especieVolume.EspecieVolumeRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class EspecieVolumeRepositoryImpl extends EclipselinkRepository
		implements EspecieVolumeRepository {

	
	
	@SuppressWarnings("javadoc")
	@Override
	@Transactional(log = true)
	public void saveOrUpdate(EspecieVolume modelo) {
		// New entities with a null id are persisted; existing ones are merged, and the managed
		// copy that merge returns is not kept.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}

	}

	@SuppressWarnings("javadoc")
	@Override
	@Transactional
	public void delete(EspecieVolume modelo) {
		getEntityManager().remove(modelo);
	}

	@SuppressWarnings("javadoc")
	@Override
	public EspecieVolume find(Long id) {
		Query q = getEntityManager().createQuery(
				"select e from EspecieVolume e where e.id = :id");
		q.setParameter("id", id);
		// getSingleResult throws NoResultException when the id is absent, and nothing here catches
		// it.
		return (EspecieVolume) q.getSingleResult();
	}

	@SuppressWarnings("javadoc")
	@Override
	public List<EspecieVolume> findAll() {
	    Query q = getEntityManager().createQuery("select e from EspecieVolume e where e.ativo = true order by e.id");
	    return q.getResultList();
	}

	@Override
	public boolean findByDesc(String desc) {
		try {
			// The description must match exactly, case included. No match is caught below and
			// reported as false, while more than one match raises NonUniqueResultException out of
			// this method.
			Query q = getEntityManager().createQuery("select e from EspecieVolume e where e.descricao = :id");
			q.setParameter("id", desc);
			EspecieVolume singleResult = (EspecieVolume) q.getSingleResult();
			if (singleResult != null) {
				return true;
			} else {
				return false;
			}
		} catch (NoResultException e) {
			log.info("Nenhuma espécie de volume encontrada com a descrição "+desc);
			log.debug(e);
			return false;
		}
	}

    @Override
    public List<EspecieVolume> findAllDesativados() {
        Query q = getEntityManager().createQuery("select e from EspecieVolume e where e.ativo = false order by e.id");
        return q.getResultList();
    }
}
