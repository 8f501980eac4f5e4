/*
 * Persists and queries ItemOrdemServico entities through the entity manager inherited from
 * EclipselinkRepository. Saving picks merge or persist by whether the id is set. Lookups by id or
 * by the linked VendasOrigem expect exactly one row. A native query reports whether an item
 * already has a faturaItem linked, reading the table column directly rather than the entity.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ItemOrdemServico;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ItemOrdemServicoRepository;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;

import java.util.List;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class ItemOrdemServicoRepositoryImpl extends EclipselinkRepository implements ItemOrdemServicoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(ItemOrdemServico modelo) {
		
		// A non-null id marks a row that already exists, so it is merged; an item with a null id
		// is persisted as new.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(ItemOrdemServico modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public ItemOrdemServico find(Long id) {
		
		Query q = getEntityManager().createQuery("select o from ItemOrdemServico o where o.id = :id");
		q.setParameter("id", id);
		
		refreshCache(q);		
		
		// Throws NoResultException when no item has this id, rather than returning null.
		return (ItemOrdemServico) q.getSingleResult();
	}

	@Override
	public List<ItemOrdemServico> findAll() {
		
		Query q = getEntityManager().createQuery("select o from ItemOrdemServico o where o.empresa = :empresa");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		
		refreshCache(q);
		
		return q.getResultList();
	}

	@Override
	public ItemOrdemServico getItemOrdemByFaturaItem(VendasOrigem faturaItem) {
		
		String q = "select c from ItemOrdemServico c where c.faturaItem = :faturaItem";
		
		TypedQuery<ItemOrdemServico> query = getEntityManager().createQuery(q, ItemOrdemServico.class);
		query.setParameter("faturaItem", faturaItem);
		// The EclipseLink refresh hint reloads the matched item from the database instead of
		// serving a cached copy; with no match, getSingleResult throws NoResultException.
		query.setHint("eclipselink.refresh", "True");
		
		return query.getSingleResult();
	}

	@Override
	public Boolean isItemJaFaturado(ItemOrdemServico item) {
		
		// A null faturaitem_id gives false and any linked fatura gives true; an id with no row
		// throws NoResultException.
		String sql = "select case when faturaitem_id is null then false else true end as faturado from itemordemservico where id = ?id";
		
		Query q = getEntityManager().createNativeQuery(sql);
		q.setParameter("id", item.getId());
		
		return (Boolean) q.getSingleResult();
	}	
}
