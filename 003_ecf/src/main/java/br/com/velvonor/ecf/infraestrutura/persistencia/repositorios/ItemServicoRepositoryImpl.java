/*
 * Saves, deletes and looks up the CT-e service items (ItemServico) through the inherited entity
 * manager. find logs a missing id and returns null, and findAll returns only items whose empresa
 * is the logged-in one.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.ItemServico;
import br.com.velvonor.ecf.dominio.modelo.cte.ItemServicoRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class ItemServicoRepositoryImpl extends EclipselinkRepository implements ItemServicoRepository {

	@Override
	@Transactional
	public void saveOrUpdate(ItemServico modelo) {
		// Uses merge for an item that already carries an id and persist for a new one.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(ItemServico modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public ItemServico find(Long id) {
		try {
			Query q = getEntityManager().createQuery("select i from ItemServico i where i.id = :id");
			q.setParameter("id", id);
			return (ItemServico) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não encontrou o Item Serviço do CT-e.");
			log.debug(e);
			return null;
		}
	}

	@Override
	public List<ItemServico> findAll() {
		// Items of other empresas are excluded; the empresa comes from EmpresaHelper at call time.
		Query q = getEntityManager().createQuery("select i from ItemServico i where i.empresa = :empresa");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}	
}
