/*
 * Stores, removes and loads AdiantamentoOrdemServico entities through the inherited entity
 * manager, with the full listing limited to the logged-in company. Writes run under the
 * Transactional annotation with logging on. Reads pass EclipseLink's refresh hint so the returned
 * entities reflect the current database rows.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.AdiantamentoOrdemServico;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.AdiantamentoOrdemServicoRepository;

import java.util.List;

import javax.persistence.TypedQuery;

public class AdiantamentoOrdemServicoRepositoryImpl extends EclipselinkRepository implements
		AdiantamentoOrdemServicoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(AdiantamentoOrdemServico modelo) {
		// A null id marks a new entity, which is persisted; any other id goes through merge, which
		// copies the state onto a managed instance.
		if (modelo.getId() != null)
			getEntityManager().merge(modelo);
		else
			getEntityManager().persist(modelo);
	}

	@Override
	@Transactional(log = true)
	public void delete(AdiantamentoOrdemServico modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public AdiantamentoOrdemServico find(Long id) {
		String q = "select c from AdiantamentoOrdemServico c where c.id = :id";
		TypedQuery<AdiantamentoOrdemServico> query = getEntityManager().createQuery(q, AdiantamentoOrdemServico.class);
		query.setParameter("id", id);
		// With the refresh hint and the inherited skipCache call, the lookup rereads the row;
		// getSingleResult throws NoResultException when no row has this id.
		query.setHint("eclipselink.refresh", "True");
		skipCache(query);
		return query.getSingleResult();
	}

	@Override
	public List<AdiantamentoOrdemServico> findAll() {
		// Only the logged-in company's rows, newest first by descending id.
		String q = "select c from AdiantamentoOrdemServico c where c.empresa = :empresa order by c.id desc";
		TypedQuery<AdiantamentoOrdemServico> query = getEntityManager().createQuery(q, AdiantamentoOrdemServico.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setHint("eclipselink.refresh", "True");
		return query.getResultList();
	}

}
