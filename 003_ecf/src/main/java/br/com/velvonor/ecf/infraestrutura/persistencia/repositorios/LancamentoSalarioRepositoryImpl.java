/*
 * Stores and queries salary entries (LancamentoSalario) for the logged-in empresa, with listings
 * narrowed by competencia and optionally by employee. Deletion first reloads the entry by id so
 * that the managed instance is the one removed, which lets callers pass a detached copy.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.salario.LancamentoSalario;
import br.com.velvonor.ecf.dominio.modelo.salario.LancamentoSalarioRepository;

import java.util.List;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class LancamentoSalarioRepositoryImpl extends EclipselinkRepository implements LancamentoSalarioRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(LancamentoSalario modelo) {

		// Existing entries, recognised by a non-null id, are merged; new ones are persisted.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional(log = true)
	public void delete(LancamentoSalario modelo) {

		// Looks the entry up again by id to get the managed instance, since remove rejects
		// detached objects; if no row has that id, find yields null and remove is handed null.
		modelo = getEntityManager().find(LancamentoSalario.class, modelo.getId());

		getEntityManager().remove(modelo);
	}

	@Override
	public LancamentoSalario find(Long id) {

		Query q = getEntityManager().createQuery("select c from LancamentoSalario c where c.id = :id");
		q.setParameter("id", id);

		// Throws NoResultException when the id is unknown.
		return (LancamentoSalario) q.getSingleResult();
	}

	@Override
	public List<LancamentoSalario> findAll() {

		TypedQuery<LancamentoSalario> q = createTypedQuery("select s from LancamentoSalario s where s.empresa = :empresa",
				LancamentoSalario.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

		return q.getResultList();
	}

	@Override
	public List<LancamentoSalario> findAllSalarioFuncionario(Funcionario funcionario, String competencia) {

		// All three conditions must match; competencia is compared as an exact string, so its
		// format must equal the stored one.
		TypedQuery<LancamentoSalario> q = createTypedQuery(
				"select s from LancamentoSalario s where s.empresa = :empresa and s.funcionario = :funcionario and s.competencia = :competencia",
				LancamentoSalario.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setParameter("funcionario", funcionario);
		q.setParameter("competencia", competencia);

		return q.getResultList();
	}

	@Override
	public List<LancamentoSalario> findAllSalarioCompetencia(String competencia) {

		TypedQuery<LancamentoSalario> q = createTypedQuery(
				"select s from LancamentoSalario s where s.empresa = :empresa and s.competencia = :competencia",
				LancamentoSalario.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setParameter("competencia", competencia);

		return q.getResultList();
	}
}
