/*
 * Stores and reads toll-voucher records through the EclipselinkRepository entity manager.
 * saveOrUpdate and delete are @Transactional(log=true), and reads use typed JPQL queries.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.ValePedagio;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.ValePedagioRepository;

import java.util.List;

import javax.persistence.TypedQuery;

public class ValePedagioRepositoryImpl extends EclipselinkRepository implements ValePedagioRepository {
	
	@Override
	@Transactional(log=true)
	public void saveOrUpdate(ValePedagio modelo) {
		
		// A null id means a new voucher, which is persisted. Otherwise it is merged onto the
		// managed copy.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}
	
	@Override
	@Transactional(log=true)
	public void delete(ValePedagio modelo) {
		
		getEntityManager().remove(modelo);
	}

	@Override
	public ValePedagio find(Long id) {
	
		String q = "select c from ValePedagio c where c.id = :id";
		
		TypedQuery<ValePedagio> query = getEntityManager().createQuery(q, ValePedagio.class);
		
		query.setParameter("id", id);
		
		// This throws NoResultException for an unknown id rather than returning null.
		return query.getSingleResult();
	}

	@Override
	public List<ValePedagio> findAll() {

		// There is no filter or ordering, so every voucher row is returned.
		String q = "select c from ValePedagio c";
		
		TypedQuery<ValePedagio> query = getEntityManager().createQuery(q, ValePedagio.class);
		
		return query.getResultList();
	}
	
	
}
