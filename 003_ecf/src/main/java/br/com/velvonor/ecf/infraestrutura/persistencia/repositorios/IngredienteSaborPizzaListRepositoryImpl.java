/*
 * Manages IngredienteSaborPizzaList entries used for autocomplete: findAll returns every entry
 * ordered by descricao, findAutoComplete turns that list into a String array, and
 * containItemInAutoComplete checks whether a description is already stored. Saving persists
 * entries without an id and merges those that have one.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.IngredienteSaborPizzaList;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.IngredienteSaborPizzaListRepository;

import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class IngredienteSaborPizzaListRepositoryImpl extends EclipselinkRepository implements IngredienteSaborPizzaListRepository {

	@Override
	@Transactional
	public void saveOrUpdate(IngredienteSaborPizzaList modelo) {
		if (modelo.getId() != null)
			getEntityManager().merge(modelo);
		else
			getEntityManager().persist(modelo);
		
	}

	@Override
	@Transactional
	public void delete(IngredienteSaborPizzaList modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public IngredienteSaborPizzaList find(Long id) {
		try {
			Query q = getEntityManager().createQuery("select i from IngredienteSaborPizzaList i where i.id = :id");
			q.setParameter("id", id);
			
			return (IngredienteSaborPizzaList) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não encontrou o Ingrediente de sugestão.");
			log.debug(e);
			return null;
		}
	}

	@Override
	public List<IngredienteSaborPizzaList> findAll() {
		Query q = getEntityManager().createQuery("select i from IngredienteSaborPizzaList i order by i.descricao");		
		return q.getResultList();
	}

	@Override
	public boolean containItemInAutoComplete(String descricao) {
		try {
			Query q = getEntityManager().createQuery("select i from IngredienteSaborPizzaList i where i.descricao = :descricao");
			q.setParameter("descricao", descricao);	
			
			// Exact equality on descricao; one or more matching rows count as present, and an
			// empty list means the description is absent.
			return !q.getResultList().isEmpty();
		} catch (NoResultException e) {
			log.info("Não encontrado nenhum ingrediente com a descrição: " + descricao);
			log.debug(e);
			return false;
		}
	}

	@Override
	public String[] findAutoComplete() {
		List<String> nomes = Lists.newArrayList();
		// Each call runs findAll again, so the array reflects the table at that moment, in
		// descricao order, with repeated descriptions kept.
		for (IngredienteSaborPizzaList u : findAll()) {
			nomes.add(u.getDescricao());
		}		
		// The array is sized to the list so toArray fills it in place; with no ingredients the
		// result is an empty array, not null.
		return nomes.toArray(new String[nomes.size()]);
	}

}
