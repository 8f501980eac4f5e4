/*
 * Persists ItemGrupoImpressao entries and queries them within the company returned by
 * EmpresaHelper.getEmpresaLogada(), either all of them or only those tied to one Produto, in
 * ascending id order. Saving persists objects with no id and merges the rest.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.itemGrupoImpressao.ItemGrupoImpressao;
import br.com.velvonor.ecf.dominio.modelo.itemGrupoImpressao.ItemGrupoImpressaoRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.util.List;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class ItemGrupoImpressaoRepositoryImpl extends EclipselinkRepository implements ItemGrupoImpressaoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(ItemGrupoImpressao modelo) {
		if (modelo.getId() != null)
			getEntityManager().merge(modelo);
		else
			getEntityManager().persist(modelo);		
	}

	@Override
	@Transactional
	public void delete(ItemGrupoImpressao modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public ItemGrupoImpressao find(Long id) {
		// Because of the company condition, an id belonging to another company is treated as
		// absent and getSingleResult throws NoResultException.
		Query q = getEntityManager().createQuery("select gi from ItemGrupoImpressao gi where gi.id = :id and gi.empresa = :empresa");
		q.setParameter("id", id);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());		
		return (ItemGrupoImpressao) q.getSingleResult();
	}

	@Override
	public List<ItemGrupoImpressao> findAll() {
		TypedQuery<ItemGrupoImpressao> query = getEntityManager().createQuery("select gi from ItemGrupoImpressao gi where gi.empresa = :empresa order by gi.id", ItemGrupoImpressao.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());		
		return query.getResultList();
	}
	
	@Override
	public List<ItemGrupoImpressao> findItemGrupoImpressaoByProduto(Produto produto) {
		// A product with no matching items yields an empty list rather than an exception; ordering
		// by id keeps the order stable between calls.
		TypedQuery<ItemGrupoImpressao> query = getEntityManager().createQuery(
						"select gi from ItemGrupoImpressao gi where gi.empresa = :empresa and gi.produto = :produto order by gi.id", ItemGrupoImpressao.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());	
		query.setParameter("produto", produto);	
		return query.getResultList();
	}
}
