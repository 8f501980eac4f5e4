/*
 * Reads and writes Subdepartamento entities, scoping most queries to the company of the logged-in
 * user obtained from EmpresaHelper. A subdepartment is visible to that company when it belongs to
 * it or is flagged todasEmpresas, and most listings also filter on the ativo flag.
 * findAllOptimized runs plain SQL for only id, codigo and descricao, and
 * getSubdepartamentoAutoComplete turns those rows into display strings. isDescricaoCadastrado and
 * isCodigoCadastrado return null when no match exists, while find lets NoResultException
 * propagate.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.SubdepartamentoRepository;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class SubdepartamentoRepositoryImpl extends EclipselinkRepository implements SubdepartamentoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(Subdepartamento modelo) {
		// The choice rests on codigo, not id: any subdepartment with a code already set is merged,
		// and one without a code is persisted.
		if (modelo.getCodigo() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(Subdepartamento modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public Subdepartamento find(Long id) {
		Query q = this.getEntityManager().createQuery("select s from Subdepartamento s where s.id = :id");
		q.setParameter("id", id);
		return (Subdepartamento) q.getSingleResult();
	}

	@Override
	public List<Subdepartamento> findAll() {
		// Returns the company's own and the shared todasEmpresas subdepartments together, active
		// ones only, newest id first.
		TypedQuery<Subdepartamento> query = this.getEntityManager().createQuery("select s from Subdepartamento s " +
				" where (s.empresa = :empresa or s.todasEmpresas = true) and s.ativo = true order by s.id desc", Subdepartamento.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}

	@Override
	public List<Subdepartamento> findAllOptimized(boolean ativo) {
		try {
			StringBuilder sbNativeQuery = new StringBuilder();

			sbNativeQuery.append("SELECT");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("subdepartamento.id, ");
			sbNativeQuery.append("subdepartamento.codigo, ");
			sbNativeQuery.append("subdepartamento.descricao ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("FROM");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("subdepartamento subdepartamento ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("WHERE");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("(subdepartamento.empresa_id = ?empresa or subdepartamento.todasEmpresas = true) ");
			sbNativeQuery.append("AND subdepartamento.ativo = ?ativo ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("ORDER BY");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("subdepartamento.codigo ");

			Query q = this.getEntityManager().createNativeQuery(sbNativeQuery.toString());
			// The SQL compares against the empresa_id column, so the company's id is bound here
			// rather than the entity itself as in the JPQL queries.
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			q.setParameter("ativo", ativo);
			// Native query: each row is an Object[] {id, codigo, descricao}
			return q.getResultList();
		} catch (Exception e) {
			this.log.error("Ocorreu um erro ao buscar os subdepartamentos: " + e.getMessage(), e);
		}
		// Reached only when the query throws; the failure is logged and an empty list is returned,
		// so callers never receive null.
		return Lists.newArrayList();
	}

	@Override
	public List<Subdepartamento> findAllDesativo() {
		TypedQuery<Subdepartamento> query = this.getEntityManager().createQuery("select s from Subdepartamento s " +
				" where (s.empresa = :empresa or s.todasEmpresas = true) and s.ativo = false order by s.id", Subdepartamento.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}

	@Override
	public List<Subdepartamento> findAll(Empresa empresa) {
		// Unlike findAll(), this excludes shared todasEmpresas rows and returns only active
		// subdepartments owned by the given company, oldest first.
		TypedQuery<Subdepartamento> query = this.getEntityManager().createQuery("select s from Subdepartamento s " +
				" where s.empresa = :empresa and s.todasEmpresas = false and s.ativo = true order by s.id", Subdepartamento.class);
		query.setParameter("empresa", empresa);
		return query.getResultList();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Subdepartamento> findAllFilter(String filter, Departamento dep) {
		Long codigo = null;
		try {
			// A non-numeric filter leaves codigo null, and an equality test against a null
			// parameter matches no row, so only the description match applies. With filter "12",
			// codigo is 12 and rows with code 12 or a description containing "12" both match.
			codigo = Long.parseLong(filter);
		} catch (Exception e) {
			this.log.error("Ocorreu um erro ao converter o código da subdepartamento no filtro", e);
		}
		StringBuilder sql = new StringBuilder();
		sql.append("select s from Subdepartamento s ");
		sql.append("where (s.empresa = :empresa or s.todasEmpresas = true) and s.ativo = true and ");
		sql.append("(s.codigo = :codigo or upper(s.descricao) like :filter) ");
		// The department clause is appended here and bound further down only when dep is given, so
		// both conditions must stay in step to keep the parameters matching the query text.
		if (dep != null) {
			sql.append("and s.departamento = :departamento ");
		}
		sql.append("order by s.id desc");
		TypedQuery<Subdepartamento> query = this.getEntityManager().createQuery(sql.toString(), Subdepartamento.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setParameter("codigo", codigo);
		query.setParameter("filter", "%" + filter.toUpperCase() + "%");
		if (dep != null) {
			query.setParameter("departamento", dep);
		}
		return query.getResultList();
	}

	@Override
	public String[] getSubdepartamentoAutoComplete() {
		List<String> nomes = new ArrayList<>();
		for (Object dep : findAllOptimized(true)) {
			Object[] obj = (Object[]) dep;
			// Indexes follow the column order of the findAllOptimized select: 2 is descricao and 1
			// is codigo, so a row {5, 12, "Bebidas"} becomes "Bebidas - 12".
			nomes.add(obj[2].toString() + " - " + obj[1].toString());
		}
		return nomes.toArray(new String[nomes.size()]);
	}

	@Override
	public List<Subdepartamento> findByCodigo(Long codigo) {
		Query q = this.getEntityManager().createQuery("select s from Subdepartamento s where s.codigo = :codigo");
		q.setParameter("codigo", codigo);
		return q.getResultList();
	}

	@Override
	public Long retornaUltimoCodigo() {
		// Takes the highest code across all companies, not just the logged one; on an empty table
		// SQL max yields null, so null is returned.
		Query q = this.getEntityManager().createNativeQuery("select max(codigo) from subdepartamento");
		return (Long) q.getSingleResult();
	}

	@Override
	public Subdepartamento isDescricaoCadastrado(String descricao) {
		// Both sides are upper-cased, so the match ignores case. Only the logged company's own
		// rows are checked, not shared ones, and reading one row keeps duplicates from raising
		// NonUniqueResultException.
		Query q = this.getEntityManager().createQuery("select s from Subdepartamento s where upper(s.descricao) = :descricao and s.empresa = :empresa");
		q.setParameter("descricao", descricao.toUpperCase());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(1);
		try {
			return (Subdepartamento) q.getSingleResult();
		} catch (NoResultException e) {
			this.log.info("Nenhum subdepartameto foi cadastrado com a descrição " + descricao);
			this.log.debug(e);
			return null;
		}
	}

	@Override
	public Subdepartamento isCodigoCadastrado(Long numero) {
		// Same scope as the description check: the code must belong to the logged company itself,
		// and shared rows do not count.
		Query q = this.getEntityManager().createQuery("select s from Subdepartamento s where s.codigo = :codigo and s.empresa = :empresa");
		q.setParameter("codigo", numero);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(1);
		try {
			return (Subdepartamento) q.getSingleResult();
		} catch (NoResultException e) {
			this.log.info("Nenhum subdepartamento foi cadastrado com o código " + numero);
			this.log.debug(e);
			return null;
		}
	}

	@Override
	public List<Subdepartamento> findByDepartamento(Departamento departamento) {
		// No company or ativo filter here, so inactive subdepartments and those of other companies
		// under this department are included.
		Query q = this.getEntityManager().createQuery("select s from Subdepartamento s where s.departamento = :departamento order by s.id desc");
		q.setParameter("departamento", departamento);
		return q.getResultList();
	}

	@Override
	public List<Subdepartamento> findByDepartamentoAtivo(Departamento departamento) {
		StringBuilder query = new StringBuilder("select s from Subdepartamento s ");
		query.append("where s.departamento = :departamento ");
		// Unlike findByDepartamento, this is limited to active rows visible to the logged company,
		// and no ordering is applied.
		query.append(" and (s.todasEmpresas = true or s.empresa = :empresa) ");
		query.append(" and s.ativo = true");
		Query q = this.getEntityManager().createQuery(query.toString());
		q.setParameter("departamento", departamento).setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}
}
