/*
 * Stores Serie entities and answers lookups by code. getSeries reuses findAll, so its numbers come
 * out in ascending serie order.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.serie.Serie;
import br.com.velvonor.ecf.dominio.modelo.serie.SerieRepository;

import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class SerieRepositoryImpl extends EclipselinkRepository implements SerieRepository {
	
	@Transactional (log = true)
	@Override
	public void saveOrUpdate(Serie modelo) {

		if(modelo.getId() != null){
			getEntityManager().merge(modelo);
		}else{
			getEntityManager().persist(modelo);
		}
	}
	
	@Transactional
	@Override
	public void delete(Serie modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public Serie find(Long id) {
		return getEntityManager().find(Serie.class, id);
	}

	@Override
	public boolean findSeriebyCodigo(Long serie) {
		Query q = null;
		try {
			q = createQuery("select s from Serie s where s.serie = :serie");
			q.setParameter("serie", serie);
			// The result is discarded, and reaching the next line means exactly one Serie has this
			// code. No match returns false; two or more make getSingleResult throw
			// NonUniqueResultException, which is not caught.
			q.getSingleResult();
			return true; 
						
		} catch (NoResultException e) {
			return false;
			
		}
	}
	
	@Override
	public List<Serie> findAll() {
		Query q = createQuery("select s from Serie s order by s.serie");
		return q.getResultList();
	}

	@Override
	public List<Integer> getSeries() {
		List<Serie> series = findAll();
		List<Integer> ints = Lists.newArrayList();
		for (Serie serie : series) {
			// Rows with a null serie are skipped. Each Long is narrowed with intValue, so a value
			// outside the int range wraps around.
			if(serie.getSerie() != null){
				ints.add(serie.getSerie().intValue());
			}
		}
		return ints;
	}
}
