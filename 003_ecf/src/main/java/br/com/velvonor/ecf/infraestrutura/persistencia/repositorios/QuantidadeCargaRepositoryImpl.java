/*
 * Stores and reads QuantidadeCarga records. A save persists or merges depending on whether the id
 * is set, find logs a warning and returns null for an unknown id, and findAll lists only the rows
 * of the logged-in company.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.QuantidadeCarga;
import br.com.velvonor.ecf.dominio.modelo.cte.QuantidadeCargaRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class QuantidadeCargaRepositoryImpl extends EclipselinkRepository implements QuantidadeCargaRepository {

	@Override
	@Transactional
	public void saveOrUpdate(QuantidadeCarga modelo) {
		// A null id marks a new row for persist; any id that is set goes through merge.
		if (modelo.getId() == null)
			this.getEntityManager().persist(modelo);
		else
			this.getEntityManager().merge(modelo);
	}

	@Override
	@Transactional
	public void delete(QuantidadeCarga modelo) {
		this.getEntityManager().remove(modelo);
	}

	@Override
	public QuantidadeCarga find(Long id) {
		try {
			Query q = this.getEntityManager().createQuery("select qc from QuantidadeCarga qc where qc.id = :id");
			q.setParameter("id", id);
			return (QuantidadeCarga) q.getSingleResult();
		} catch (NoResultException e) {
			// The NoResultException is logged with its stack trace, and the caller receives null
			// instead of the exception.
			log.warn("Não encontrou o CT-e.", e);
			return null;
		}
	}

	@Override
	public List<QuantidadeCarga> findAll() {
		Query q = this.getEntityManager().createQuery("select qc from QuantidadeCarga qc where qc.empresa = :empresa");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}
}
