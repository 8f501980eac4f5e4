/*
 * Saves, removes and loads ItemNotaFiscalServico entities through the entity manager, inserting
 * with persist when the id is null and merging otherwise. Both lookups set the EclipseLink refresh
 * hint so fetched items carry current database values, and findAll returns every row of the table
 * without ordering or a company filter.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.ItemNotaFiscalServicoRepository;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.ItemNotaFiscalServico;

import java.util.List;

import javax.persistence.TypedQuery;

public class ItemNotaFiscalServicoRepositoryImpl extends EclipselinkRepository implements ItemNotaFiscalServicoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(ItemNotaFiscalServico modelo) {
		if (modelo.getId() != null)
			getEntityManager().merge(modelo);
		else
			getEntityManager().persist(modelo);
	}
	
	@Override
	@Transactional(log = true)
	public void delete(ItemNotaFiscalServico modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public ItemNotaFiscalServico find(Long id) {
		String q = "select c from ItemNotaFiscalServico c where c.id = :id";
		TypedQuery<ItemNotaFiscalServico> query = getEntityManager().createQuery(q, ItemNotaFiscalServico.class);
		query.setParameter("id", id);
		query.setHint("eclipselink.refresh", "True");
		// Throws NoResultException when the id is unknown, so callers that may pass a missing id
		// must handle it.
		return query.getSingleResult();
	}

	@Override
	public List<ItemNotaFiscalServico> findAll() {
		String q = "select c from ItemNotaFiscalServico c ";
		TypedQuery<ItemNotaFiscalServico> query = getEntityManager().createQuery(q, ItemNotaFiscalServico.class);
		query.setHint("eclipselink.refresh", "True");
		return query.getResultList();
	}
}
