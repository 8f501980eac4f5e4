/*
 * Persists and queries Entregador records, scoped to a company: either the logged-in one from
 * EmpresaHelper or one passed in. The active lists include entregadores flagged todasEmpresas
 * alongside the company's own, sorted by nome. The inactive list and the CPF lookup keep only the
 * company's own rows.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.entregador.EntregadorRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class EntregadorRepositoryImpl extends EclipselinkRepository implements EntregadorRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(Entregador modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional(log = true)
	public void delete(Entregador modelo) {
		// Reloads the entity by id so remove gets a managed instance even when the argument is
		// detached.
		modelo = getEntityManager().find(Entregador.class, modelo.getId());
		getEntityManager().remove(modelo);
	}

	@Override
	public Entregador find(Long id) {
		// getSingleResult throws NoResultException when no row has the id.
		Query q = getEntityManager().createQuery("select f from Entregador f where f.id = :id");
		q.setParameter("id", id);
		return (Entregador) q.getSingleResult();
	}

	@Override
	public List<Entregador> findAll() {
		TypedQuery<Entregador> q = createTypedQuery("select f from Entregador f "
				+ "where (f.empresa = :empresa or f.todasEmpresas = true) and " + "f.ativo = true order by f.nome",
				Entregador.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}

	@Override
	public List<Entregador> findAll(Empresa emp) {
		// Same query as findAll(), but for the company passed in rather than the logged-in one.
		TypedQuery<Entregador> q = createTypedQuery("select f from Entregador f "
				+ "where (f.empresa = :empresa or f.todasEmpresas = true) and " + "f.ativo = true order by f.nome",
				Entregador.class);
		q.setParameter("empresa", emp);
		return q.getResultList();
	}

	@Override
	public List<Entregador> findAllDesativados() {
		// Keeps only the company's own inactive rows, so todasEmpresas rows from other companies
		// are excluded. skipCache refreshes the cache from the database.
		TypedQuery<Entregador> q = createTypedQuery("select f from Entregador f where f.empresa = :empresa and f.ativo = false order by f.nome", Entregador.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		skipCache(q);
		return q.getResultList();
	}


	@Override
	public Entregador getEntregador(String cpf) {
		try {
			// Loads every entregador with this CPF across all companies and returns the first
			// whose empresa equals the logged-in one. If none matches, the loop ends and null is
			// returned.
			Query q = getEntityManager().createQuery("select f from Entregador f where f.cpf = :cpf");
			q.setParameter("cpf", cpf);
			List<Entregador> listaEntregador = q.getResultList();
			for (Entregador entregador : listaEntregador) {
				if (entregador.getEmpresa().equals(EmpresaHelper.getEmpresaLogada())) {
					return entregador;
				}
			}
		} catch (NoResultException ex) {
			log.info("Nenhum funcionário encontrado com o CPF " + cpf);
			log.debug(ex);
		}
		return null;
	}

}
