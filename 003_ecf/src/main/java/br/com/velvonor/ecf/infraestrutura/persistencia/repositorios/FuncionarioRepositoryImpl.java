/*
 * Persists and queries Funcionario records for the logged-in company. Employees flagged
 * todasEmpresas are shared, so the active listings include them beside the company's own, while
 * the inactive listing and the CPF lookup consider only rows whose empresa is the logged-in one.
 * delete reloads the entity by id before removing it, and saving chooses merge or persist by
 * whether an id is present.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.funcionario.FuncionarioRepository;

import java.util.Iterator;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class FuncionarioRepositoryImpl extends EclipselinkRepository
		implements FuncionarioRepository {

	
	
	@SuppressWarnings("javadoc")
	@Override
	@Transactional(log=true)
	public void saveOrUpdate(Funcionario modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}

	}

	@SuppressWarnings("javadoc")
	@Override
	@Transactional(log=true)
	public void delete(Funcionario modelo) {
		// remove accepts only a managed entity, so the instance is reloaded by id first; this lets
		// callers pass a detached copy.
		modelo = getEntityManager().find(Funcionario.class, modelo.getId());
		getEntityManager().remove(modelo);
	}

	@SuppressWarnings("javadoc")
	@Override
	public Funcionario find(Long id) {
		Query q = getEntityManager().createQuery(
				"select f from Funcionario f where f.id = :id");
		q.setParameter("id", id);
		return (Funcionario) q.getSingleResult();
	}

	@SuppressWarnings("javadoc")
	@Override
	public List<Funcionario> findAll() {
		// Returns the logged-in company's active employees plus every active shared one, sorted by
		// name; refreshCache asks for current data.
		TypedQuery<Funcionario> q = createTypedQuery(
				"select f from Funcionario f where (f.empresa = :empresa or f.todasEmpresas = true) and f.ativo = true order by f.nome", Funcionario.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		refreshCache(q);
		return q.getResultList();
	}

    @Override
    public List<Funcionario> findAll(Empresa emp) {
        // Runs the same query for an explicit company, without the cache refresh.
        TypedQuery<Funcionario> q = createTypedQuery(
                "select f from Funcionario f where (f.empresa = :empresa or f.todasEmpresas = true) and f.ativo = true order by f.nome", Funcionario.class);
        q.setParameter("empresa", emp);
        return q.getResultList();
    }

    @Override
    public List<Funcionario> findAllDesativados() {
        TypedQuery<Funcionario> q = createTypedQuery(
                "select f from Funcionario f where f.empresa = :empresa and f.ativo = false order by f.nome", Funcionario.class);
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        skipCache(q);
        return q.getResultList();
    }

	@Override
	public Funcionario getFuncionario(String cpf) {
		try {
			// The CPF is matched across all companies, and the loop returns the first row whose
			// empresa equals the logged-in company, or null when none does. The todasEmpresas flag
			// plays no part, so a shared employee of another company is not returned.
			Query q = getEntityManager().createQuery("select f from Funcionario f where f.cpf = :cpf");
			q.setParameter("cpf", cpf);
			@SuppressWarnings("unchecked")
			List<Funcionario> listaFUnc = q.getResultList();
			Iterator<Funcionario> it = listaFUnc.iterator();
			Funcionario func = null;
			while(it.hasNext()) {
				func = it.next();
				if(func.getEmpresa().equals(EmpresaHelper.getEmpresaLogada())) {
					return func;
				}
			}
			return null; 
		} catch(NoResultException ex) {
			log.info("Nenhum funcionário encontrado com o CPF "+cpf);
			log.debug(ex);
			return null;
		}
	}
}
