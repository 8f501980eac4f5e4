/*
 * Stores and queries Balanca (scale) records over the inherited EclipseLink entity manager. Writes
 * use merge or persist depending on whether an id is present. The active listing shows the logged
 * company's own scales plus those flagged todasEmpresas. The inactive listing covers every
 * company, and temBalancaCadastrada returns every row regardless of state.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.balanca.Balanca;
import br.com.velvonor.ecf.dominio.modelo.balanca.BalancaRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

/**
 * Implementação do repositório {@link BalancaRepository}
 * 
 */

public class BalancaRepositoryImpl extends EclipselinkRepository implements BalancaRepository {

	@Override
	@Transactional(log=true)
	public void saveOrUpdate(Balanca modelo) {
		if (modelo.getId() != null)
			getEntityManager().merge(modelo);
		else
			getEntityManager().persist(modelo);
	}

	@Override
	@Transactional
	public void delete(Balanca modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public Balanca find(Long id) {
		Query q = getEntityManager().createQuery("select b from Balanca b where b.id = :id");
		q.setParameter("id", id);
		// NoResultException propagates when no row has the id.
		return (Balanca) q.getSingleResult();
	}

	@Override
	public List<Balanca> findAll() {
		TypedQuery<Balanca> query = getEntityManager()
				.createQuery("select b from Balanca b where b.ativo = true and "
						+ "(b.empresa = :empresa or b.todasEmpresas = true) order by b.id", Balanca.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}

	@Override
	public List<Balanca> findAllDesativados() {
		TypedQuery<Balanca> query = getEntityManager()
				.createQuery("select b from Balanca b where b.ativo = false order by b.id", Balanca.class);
		return query.getResultList();
	}

    @Override
	public List<Balanca> temBalancaCadastrada() {
		try {
			// All rows of every company and state are returned, and the list is empty when none
			// are registered.
			Query q = getEntityManager().createQuery("select b from Balanca b");
			return q.getResultList();
		} catch (NoResultException e) {
			return null;
		}
    }

}
