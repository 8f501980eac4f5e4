/*
 * Stores and looks up the third parties attached to CT-e documents (TerceiroCte). Listing is
 * scoped by company, and some records are flagged as shared across all companies. find and
 * getTerceiroByCpf report a missing row as null instead of throwing.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.TerceiroCte;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.TerceiroCteRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class TerceiroCteRepositoryImpl extends EclipselinkRepository implements TerceiroCteRepository {

	@Override
	@Transactional(log=true)
	public void saveOrUpdate(TerceiroCte modelo) {
		// New rows (null id) are persisted; existing ones are merged.
		if(modelo.getId()==null){
			getEntityManager().persist(modelo);
		}else{
			getEntityManager().merge(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(TerceiroCte modelo) {
		// The argument must already be managed by the current entity manager, since nothing
		// re-attaches it before removal.
		getEntityManager().remove(modelo);
	}

	@Override
	public TerceiroCte find(Long id) {
		try {
			Query q = getEntityManager().createQuery("select t from TerceiroCte t where t.id = :id");
			q.setParameter("id", id);
			return (TerceiroCte) q.getSingleResult();
		} catch (NoResultException e) {
			// An unknown id is logged as a warning and returned to the caller as null.
			log.warn("Não encontrou o terceiro do CT-e.", e);
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<TerceiroCte> findAll() {
		// In JPQL, AND binds tighter than OR. Rows with todasEmpresas = true are therefore
		// returned whatever their empresa value, as long as they are active.
		Query q = getEntityManager().createQuery("select t from TerceiroCte t where t.ativo = true and (t.empresa = :empresa or t.todasEmpresas = true)");
		// The parentheses keep ativo = true applied to both branches. The list therefore holds the
		// logged-in company's active records plus every active shared record, whatever company it
		// belongs to.
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<TerceiroCte> findAll(Empresa empresa) {
		// Shared records are excluded here: only the given company's own active rows with
		// todasEmpresas = false.
		Query q = getEntityManager().createQuery("select t from TerceiroCte t where t.ativo = true and t.empresa = :empresa and t.todasEmpresas = false");
		q.setParameter("empresa", empresa);
		return q.getResultList();
	}
	
	@Override
	public TerceiroCte getTerceiroByCpf(String cpf) {
		try {
			Query q = getEntityManager().createQuery("select t from TerceiroCte t where t.ativo = true and t.cpfCnpj = :cpf");
			q.setParameter("cpf", cpf);
			// Capping the query at one row stops getSingleResult from throwing when several active
			// records share the same document number. No ordering decides which of them is
			// returned.
			q.setMaxResults(1);
			return (TerceiroCte) q.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}

}
