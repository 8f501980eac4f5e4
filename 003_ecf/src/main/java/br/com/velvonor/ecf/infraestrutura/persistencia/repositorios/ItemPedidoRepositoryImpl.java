/*
 * Persists and queries ItemPedido entities with the shared EclipselinkRepository entity manager,
 * and findAll returns only the logged-in empresa's items. The lookup by linked VendasOrigem
 * refreshes from the database and turns a missing match into null. find by id lets
 * NoResultException propagate instead.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedidoRepository;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class ItemPedidoRepositoryImpl extends EclipselinkRepository implements ItemPedidoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(ItemPedido modelo) {
		
		// A null id means a new item to persist; otherwise its state is merged into the existing
		// row.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	public void delete(ItemPedido modelo) {
		// remove needs an entity managed by this persistence context; JPA rejects a detached
		// instance.
		getEntityManager().remove(modelo);
	}

	@Override
	public ItemPedido find(Long id) {
		
		Query q = getEntityManager().createQuery("select o from ItemPedido o where o.id = :id");
		q.setParameter("id", id);
		
		refreshCache(q);		
		
		return (ItemPedido) q.getSingleResult();
	}

	@Override
	public List<ItemPedido> findAll() {
		
		Query q = getEntityManager().createQuery("select o from ItemPedido o where o.empresa = :empresa");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		
		refreshCache(q);
		
		return q.getResultList();
	}

	@Override
	public ItemPedido getItemPedidoByFaturaItem(VendasOrigem faturaItem) {
		try {
			String q = "select c from ItemPedido c where c.faturaItem = :faturaItem";
			
			TypedQuery<ItemPedido> query = getEntityManager().createQuery(q, ItemPedido.class);
			query.setParameter("faturaItem", faturaItem);
			query.setHint("eclipselink.refresh", "True");
			
			return query.getSingleResult();
			
        } catch (NoResultException e) {
            log.error("Não foi encontrado nenhuma venda origem para o item do pedido");
            log.debug(e);
            return null;
		}
	}	
}
