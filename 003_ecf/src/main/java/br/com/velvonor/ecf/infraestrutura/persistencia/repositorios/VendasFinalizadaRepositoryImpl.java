/*
 * Stores VendasFinalizada records and lists only those that match both the logged company and the
 * logged user. Both are read from EmpresaHelper and UsuarioHelper at the moment the query runs.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.vendasFinalizada.VendasFinalizada;
import br.com.velvonor.ecf.dominio.modelo.vendasFinalizada.VendasFinalizadaRepository;

import java.util.List;

import javax.persistence.Query;

public class VendasFinalizadaRepositoryImpl extends EclipselinkRepository implements VendasFinalizadaRepository {

	public VendasFinalizadaRepositoryImpl() {
	}

	@Transactional
	@Override
	public void saveOrUpdate(VendasFinalizada modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else{
			getEntityManager().persist(modelo);
		}

	}

	@Transactional
	@Override
	public void delete(VendasFinalizada modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public VendasFinalizada find(Long id) {
		// Nothing catches the exception here, so a missing id reaches the caller as the
		// NoResultException thrown by getSingleResult.
		Query q = createQuery("select p from VendasFinalizada p where p.id = :id");
		q.setParameter("id", id);
		return (VendasFinalizada) q.getSingleResult();
	}

	@Override
	public List<VendasFinalizada> findAll() {
		// The parameter named id carries the logged company, not a record id. Both conditions must
		// hold, so records saved by another user of the same company are not listed.
		Query q = createQuery("select p from VendasFinalizada p where p.empresa = :id and p.usuario = :usuario ");
		q.setParameter("id", EmpresaHelper.getEmpresaLogada());
		q.setParameter("usuario", UsuarioHelper.getUsuarioLogado());
		return q.getResultList();
	}

}
