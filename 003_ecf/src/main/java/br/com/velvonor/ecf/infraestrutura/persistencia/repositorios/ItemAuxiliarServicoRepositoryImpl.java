/*
 * Saves, removes and loads ItemAuxiliarServico entities through the entity manager, choosing
 * persist or merge by whether an id is present. Both reads set the EclipseLink refresh hint so
 * returned objects carry current database values, and findAll returns every row with no company
 * filter or ordering.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.auxServico.ItemAuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.auxServico.ItemAuxiliarServicoRepository;

import java.util.List;

import javax.persistence.TypedQuery;

public class ItemAuxiliarServicoRepositoryImpl extends EclipselinkRepository implements ItemAuxiliarServicoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(ItemAuxiliarServico modelo) {
		if (modelo.getId() != null)
			getEntityManager().merge(modelo);
		else
			getEntityManager().persist(modelo);
	}

	@Override
	@Transactional(log = true)
	public void delete(ItemAuxiliarServico modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public ItemAuxiliarServico find(Long id) {
		String q = "select c from ItemAuxiliarServico c where c.id = :id";
		TypedQuery<ItemAuxiliarServico> query = getEntityManager().createQuery(q, ItemAuxiliarServico.class);
		query.setParameter("id", id);
		query.setHint("eclipselink.refresh", "True");
		// getSingleResult throws NoResultException when no row has this id, rather than returning
		// null.
		return query.getSingleResult();
	}

	@Override
	public List<ItemAuxiliarServico> findAll() {
		String q = "select c from ItemAuxiliarServico c ";
		TypedQuery<ItemAuxiliarServico> query = getEntityManager().createQuery(q, ItemAuxiliarServico.class);
		query.setHint("eclipselink.refresh", "True");
		return query.getResultList();
	}
	
}
