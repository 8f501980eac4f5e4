/*
 * Persists and queries complementary CT-e records (CteComplementado) through the inherited entity
 * manager, with both writes under @Transactional.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.CteComplementado;
import br.com.velvonor.ecf.dominio.modelo.cte.CteComplementadoRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class CteComplementadoRepositoryImpl extends EclipselinkRepository implements CteComplementadoRepository {

	@Override
	@Transactional
	public void saveOrUpdate(CteComplementado modelo) {

		// A null id means a new record to persist; any other id is merged onto the stored row.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(CteComplementado modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public CteComplementado find(Long id) {
		// A missing id is logged as a warning and gives null instead of letting NoResultException
		// reach the caller.
		try {
			Query q = getEntityManager().createQuery("select c from CteComplementado c where c.id = :id");
			q.setParameter("id", id);
			return (CteComplementado) q.getSingleResult();
		} catch (NoResultException e) {
			log.warn("Não encontrou o CT-e Complementado.", e);
			return null;
		}
	}

	@Override
	public List<CteComplementado> findAll() {
		// Lists only the logged-in company's records, in no specified order.
		Query q = getEntityManager().createQuery("select c from CteComplementado c where c.empresa = :empresa");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		
		return q.getResultList();
	}

}
