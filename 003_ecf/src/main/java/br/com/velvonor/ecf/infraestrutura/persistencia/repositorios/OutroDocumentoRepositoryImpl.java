/*
 * Persists and reads OutroDocumento entities through the inherited entity manager. find returns
 * null after logging a warning when the id has no row, and findAll lists only the rows of the
 * company given by EmpresaHelper.getEmpresaLogada.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.OutroDocumento;
import br.com.velvonor.ecf.dominio.modelo.cte.OutroDocumentoRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class OutroDocumentoRepositoryImpl extends EclipselinkRepository implements OutroDocumentoRepository {

	@Transactional
	@Override
	public void saveOrUpdate(OutroDocumento modelo) {
		// A null id means a new entity, so it is persisted; otherwise merge copies its state onto
		// a managed instance, and the copy merge returns is discarded.
		if (modelo.getId() != null)
			getEntityManager().merge(modelo);
		else
			getEntityManager().persist(modelo);
	}

	@Transactional
	@Override
	public void delete(OutroDocumento modelo) {
		// remove needs an instance managed by this entity manager, and nothing reloads it here
		// first.
		getEntityManager().remove(modelo);		
	}

	@Override
	public OutroDocumento find(Long id) {
		try {
			Query q = getEntityManager().createQuery("select od from OutroDocumento od where od.id = :id");
			q.setParameter("id", id);
			return (OutroDocumento) q.getSingleResult();
		} catch (NoResultException e) {
			log.warn("Não encontrou o Outro Documento Fiscal relacionado ao CT-e.", e);
			return null;
		}
	}

	@Override
	public List<OutroDocumento> findAll() {
		Query q = getEntityManager().createQuery("select od from OutroDocumento od where od.empresa = :empresa");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}
}
