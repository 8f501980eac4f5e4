/*
 * Gives read-only access to CNAE codes: the write methods only log an error, find looks one up by
 * id, and findAll lists all ordered by codigo.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.dominio.modelo.cnae.CNAE;
import br.com.velvonor.ecf.dominio.modelo.cnae.CNAERepository;

import java.util.List;

import javax.persistence.Query;

public class CNAERepositoryImpl extends EclipselinkRepository implements CNAERepository {

	@Override
	public void saveOrUpdate(CNAE modelo) {
		log.error("Acesso não permitido!");
	}

	@Override
	public void delete(CNAE modelo) {
		log.error("Acesso não permitido!");
	}

	@Override
	public CNAE find(Long id) {
		Query q = createQuery("select c from CNAE c where c.id = :id");
		q.setParameter("id", id);
		// An unknown id throws NoResultException to the caller.
		return (CNAE) q.getSingleResult();
	}

	@Override
	public List<CNAE> findAll() {
		Query q = createQuery("select c from CNAE c order by c.codigo");
		return q.getResultList();
	}

}
