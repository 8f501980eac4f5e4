/*
 * Stores the service names used for CT-e item suggestions and feeds an autocomplete with them. Its
 * queries are not filtered by empresa, so every stored name is visible. find returns null when the
 * id is missing.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.cte.ItemServicoList;
import br.com.velvonor.ecf.dominio.modelo.cte.ItemServicoListRepository;

import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class ItemServicoListRepositoryImpl extends EclipselinkRepository implements ItemServicoListRepository {

	@Override
	@Transactional
	public void saveOrUpdate(ItemServicoList modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(ItemServicoList modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public ItemServicoList find(Long id) {
		try {
			Query q = getEntityManager().createQuery("select i from ItemServicoList i where i.id = :id");
			q.setParameter("id", id);
			return (ItemServicoList) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não encontrou o Item Serviço de sugestão do CT-e.");
			log.debug(e);
			return null;
		}
	}

	@Override
	public List<ItemServicoList> findAll() {
		Query q = getEntityManager().createQuery("select i from ItemServicoList i");
		return q.getResultList();
	}

	@Override
	public boolean containItemInAutoComplete(String nomeComponente) {
		try {
			Query q = getEntityManager().createQuery("select i from ItemServicoList i where i.nomeServico = :nome");
			// The name is uppercased before comparing, so stored names are expected in uppercase:
			// 'frete' is searched as 'FRETE'. A null name fails here with NullPointerException.
			q.setParameter("nome", nomeComponente.toUpperCase());
			return !q.getResultList().isEmpty();
		} catch (NoResultException e) {
			log.info("Não encontrado nenhum componente com o nome " + nomeComponente);
			log.debug(e);
			return false;
		}
	}

	@Override
	public String[] findAutoComplete() {
		List<String> nomes = Lists.newArrayList();
		// Builds the suggestion array from findAll in query order; an empty table gives an empty
		// array.
		for (ItemServicoList u : findAll()) {
			nomes.add(u.getNomeServico());
		}
		return nomes.toArray(new String[nomes.size()]);
	}		
}
