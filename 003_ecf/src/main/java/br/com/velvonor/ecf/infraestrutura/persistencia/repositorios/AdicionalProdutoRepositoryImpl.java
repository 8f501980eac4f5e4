/*
 * Reads and writes AdicionalProduto entities, with most queries scoped to the logged-in company
 * plus entries flagged todasEmpresas. Saves and deletes run as logged transactions and choose
 * persist or merge by whether an id is set. Lookups split active from deactivated entries, search
 * by description, code or free text, and select the optional entries that add or remove. Lookups
 * by description and by code return null instead of throwing when nothing matches. getUltimoCodigo
 * reads the highest code across the whole table with a native query.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProdutoRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class AdicionalProdutoRepositoryImpl extends EclipselinkRepository implements AdicionalProdutoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(AdicionalProduto modelo) {
		// A null id means a new row, so persist; otherwise merge.
		if (modelo.getId() != null)
			getEntityManager().merge(modelo);
		else
			getEntityManager().persist(modelo);
	}

	@Override
	@Transactional(log = true)
	public void delete(AdicionalProduto modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public AdicionalProduto find(Long id) {
		// There is no company filter here, so any id is returned; an unknown id makes
		// getSingleResult throw NoResultException.
		Query q = getEntityManager().createQuery("select ap from AdicionalProduto ap where ap.id = :id");
		q.setParameter("id", id);
		return (AdicionalProduto) q.getSingleResult();
	}

	@Override
	public List<AdicionalProduto> findAll() {
		// The visible set is the company's own entries plus shared ones (todasEmpresas true); only
		// active entries are returned, in ascending id order.
		TypedQuery<AdicionalProduto> query = getEntityManager().createQuery(
				"select ap from AdicionalProduto ap  where (ap.empresa = :empresa or ap.todasEmpresas = true) and ap.ativo = true order by ap.id",
				AdicionalProduto.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}

	@Override
	public List<AdicionalProduto> findAllDesativados() {
		// Same visibility rule as findAll, with ativo = false, so only deactivated entries are
		// listed.
		TypedQuery<AdicionalProduto> query = getEntityManager()
				.createQuery(
						"select ap from AdicionalProduto ap  where (ap.empresa = :empresa or ap.todasEmpresas = true) and ap.ativo = false order by ap.id",
						AdicionalProduto.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}

	@Override
	public List<AdicionalProduto> findAll(Empresa empresa) {
		// Takes the company as an argument and excludes shared entries, so only active entries
		// owned by that company come back.
		TypedQuery<AdicionalProduto> query = getEntityManager()
				.createQuery(
						"select ap from AdicionalProduto ap  where ap.empresa = :empresa and ap.todasEmpresas = false and ap.ativo = true order by ap.id",
						AdicionalProduto.class);
		query.setParameter("empresa", empresa);
		return query.getResultList();
	}

	@Override
	public AdicionalProduto isDescricaoTipoJaCadastrado(String descricao, boolean adiciona) {
		// Matches the exact description together with the adiciona flag within the visible set.
		// Null means no entry uses that description for that flag. Two or more matches make
		// getSingleResult throw NonUniqueResultException, which is not caught here.
		Query q = getEntityManager()
				.createQuery(
						"select ap from AdicionalProduto ap where ap.descricao = :descricao and (ap.empresa = :empresa or ap.todasEmpresas = true) and ap.adiciona = :adiciona");
		q.setParameter("descricao", descricao);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setParameter("adiciona", adiciona);
		try {
			return (AdicionalProduto) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhum departamento cadastrado com a descrição " + descricao);
			log.debug(e);
			return null;
		}
	}

	@Override
	public AdicionalProduto findAdicionalByCodigo(String codigo) {
		try {
			Query q = getEntityManager().createQuery(
					"select ap from AdicionalProduto ap where ap.codigo = :codigo and (ap.empresa = :empresa or ap.todasEmpresas = true)");
			// The code is trimmed and parsed as a Long, so " 42 " finds code 42. Text such as "4a"
			// raises NumberFormatException, which the catch below turns into null.
			q.setParameter("codigo", Long.valueOf(codigo.trim()));
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			// A limit of one row lets getSingleResult succeed even when several visible entries
			// share the code; one of them is returned.
			q.setMaxResults(1);
			return (AdicionalProduto) q.getSingleResult();
		} catch (NoResultException | NumberFormatException e) {
			log.warn("Nenhum adicional encontrado com o códgio " + codigo);
			log.debug(e.getMessage(), e);
			return null;
		}
	}

	@Override
	public List<AdicionalProduto> findAllFilter(String filter) {
		// Both codigo and descricao are compared in upper case against the pattern, and the newest
		// id comes first.
		TypedQuery<AdicionalProduto> query = getEntityManager()
				.createQuery(
						"select ap from AdicionalProduto ap  where (ap.empresa = :empresa or ap.todasEmpresas = true) and ap.ativo = true and "+
								" (upper(ap.codigo) like :filter or upper(ap.descricao) like :filter) order by ap.id desc",
						AdicionalProduto.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		// The filter is upper-cased and wrapped in %, so "pao" becomes "%PAO%" and matches
		// anywhere in the text; a null filter throws NullPointerException.
		query.setParameter("filter", new StringBuilder("%").append(filter.toUpperCase()).append("%").toString());
		return query.getResultList();
	}

	@Override
	public List<AdicionalProduto> findAllOpcionaisCom() {
		try {
			Query q = getEntityManager()
					.createQuery(
							"select ap from AdicionalProduto ap where ap.opcional = true and ap.adiciona = true and ap.ativo = true and (ap.empresa = :empresa or ap.todasEmpresas = true)");
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

			return q.getResultList();
		} catch (NoResultException e) {
			log.warn("Nenhum opcional com encontrado");
			log.debug(e.getMessage(), e);
			return null;
		}
	}

	@Override
	public List<AdicionalProduto> findAllOpcionaisSem() {
		try {
			Query q = getEntityManager()
					.createQuery(
							"select ap from AdicionalProduto ap where ap.opcional = true and ap.remove = true and ap.ativo = true and (ap.empresa = :empresa or ap.todasEmpresas = true)");
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			return q.getResultList();
		} catch (NoResultException e) {
			log.warn("Nenhum opcional sem encontrado");
			log.debug(e.getMessage(), e);
			return null;
		}
	}

	@Override
	public List<AdicionalProduto> findAllOpcionais(Empresa empresaLogada) {
		try {
			Query q = getEntityManager()
					.createQuery(
							"select ap from AdicionalProduto ap where ap.opcional = true and (ap.empresa = :empresa or ap.todasEmpresas = true)");
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			return q.getResultList();
		} catch (NoResultException e) {
			log.warn("Nenhum opcional encontrado");
			log.debug(e.getMessage(), e);
			return null;
		}
	}

	@Override
	public Long getUltimoCodigo() {
		try {
			// Any numeric type of the column is converted to Long; a failure is logged and
			// rethrown. MAX over an empty table returns null, not 0.
			Query q = getEntityManager().createNativeQuery("select MAX(codigo) from adicionalproduto ap");
			// The native query covers every row of adicionalproduto regardless of company, so the
			// result is the highest code in the whole table.
			Object ultimo = q.getSingleResult();
			return ultimo == null ? null : ((Number) ultimo).longValue();
		} catch (Exception e) {
			log.warn("Não foi possível obter o último código de adicional", e);
			throw e;
		}
	}

}
