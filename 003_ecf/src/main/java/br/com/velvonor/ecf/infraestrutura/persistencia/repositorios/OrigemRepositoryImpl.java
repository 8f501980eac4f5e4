/*
 * Stores and looks up origins. Most lists show the logged company's own rows plus rows flagged
 * todasEmpresas. Entity queries return Origem objects, while findAllOptimized returns raw rows of
 * id, code and description, which getOrigemAutoComplete turns into display strings. Lookups by
 * code or description check only the logged company's own rows.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.origem.Origem;
import br.com.velvonor.ecf.dominio.modelo.origem.OrigemRepository;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class OrigemRepositoryImpl extends EclipselinkRepository implements OrigemRepository {

	/**
	 * A null id persists a new origin, and any other id merges it onto the managed instance.
	 */
	@Transactional(log = true)
	@Override
	public void saveOrUpdate(Origem origem) {
		if (origem.getId() != null) {
			getEntityManager().merge(origem);
		} else {
			getEntityManager().persist(origem);
		}
	}

	@Transactional
	@Override
	public void delete(Origem modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public Origem find(Long id) {
		// There is no catch here, so an unknown id raises NoResultException to the caller.
		Query q = getEntityManager().createQuery("select o from Origem o where o.id = :id");
		q.setParameter("id", id);
		return (Origem) q.getSingleResult();
	}

	@Override
	public List<Origem> findAll() {
		// Lists active origins owned by the logged company or shared with every company, highest
		// id first.
		TypedQuery<Origem> query = getEntityManager().createQuery("select o from Origem o " + " where (o.empresa = :empresa or o.todasEmpresas = true) and o.ativo = true order by o.id desc", Origem.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}

	/**
	 * Each element is an Object[] row of id, codigo and descricao in that order, sorted by code,
	 * with the active flag chosen by the caller. A failure is logged and gives an empty list.
	 */
	@Override
	public List<Origem> findAllOptimized(boolean ativo) {
		try {
			StringBuilder sbNativeQuery = new StringBuilder();
			sbNativeQuery.append("SELECT");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("origem.id, ");
			sbNativeQuery.append("origem.codigo, ");
			sbNativeQuery.append("origem.descricao ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("FROM");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("origem origem ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("WHERE");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("(origem.empresa_id = ?empresa or origem.todasEmpresas = true) ");
			sbNativeQuery.append("AND origem.ativo = ?ativo ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("ORDER BY");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("origem.codigo ");

			Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			q.setParameter("ativo", ativo);

			return q.getResultList();

		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar as origens: " + e.getMessage(), e);
		}

		return Lists.newArrayList();

	}

	@Override
	public List<Origem> findAllDesativadas() {
		// Lists inactive origins, own or shared, with the lowest id first.
		TypedQuery<Origem> query = getEntityManager().createQuery("select o from Origem o " + " where (o.empresa = :empresa or o.todasEmpresas = true) and o.ativo = false order by o.id", Origem.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}

	@Override
	public List<Origem> findAll(Empresa empresa) {
		// Uses the company passed in, not the logged one, and leaves out shared origins.
		TypedQuery<Origem> query = getEntityManager().createQuery("select o from Origem o " + " where o.empresa = :empresa and o.todasEmpresas = false and o.ativo = true order by o.id", Origem.class);
		query.setParameter("empresa", empresa);
		return query.getResultList();
	}

	@Override
	public List<Origem> findAllFilter(String filter) {
		// codigo stays null when the filter is not numeric. For example, "12" matches code 12 or
		// any description containing "12", while "LOJA" matches by description only.
		Long codigo = null;
		try {
			codigo = Long.parseLong(filter);
		} catch (Exception e) {
			log.debug(e);
			log.warn(String.format("Não foi possivel converter o filtro '%s' para um BigDecimal!", filter));
		}
		TypedQuery<Origem> query = getEntityManager().createQuery(
				"select o from Origem o " + " where (o.empresa = :empresa or o.todasEmpresas = true) and o.ativo = true and  (o.codigo = :codigo or upper(o.descricao) like :filter) order by o.id desc", Origem.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		// Wraps the uppercased filter in % so the match is a case-insensitive contains on the
		// description.
		query.setParameter("filter", "%" + filter.toUpperCase() + "%");
		query.setParameter("codigo", codigo);
		return query.getResultList();
	}

	@Override
	public String[] getOrigemAutoComplete() {
		List<String> nomes = new ArrayList<String>();

		for (Object dep : findAllOptimized(true)) {
			Object[] obj = (Object[]) dep;

			// Builds "descricao - codigo" from row indices 2 and 1; an origin with code 3 and
			// description Loja gives "Loja - 3".
			nomes.add(obj[2].toString() + " - " + obj[1].toString());
		}

		return nomes.toArray(new String[nomes.size()]);
	}

	@Override
	public Origem findByCodigo(Long codigo) {
		// getSingleResult throws NoResultException when no row matches and
		// NonUniqueResultException when several match.
		Query q = getEntityManager().createQuery("select o from Origem o where o.codigo = :codigo and o.empresa = :empresa");
		q.setParameter("codigo", codigo);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

		return (Origem) q.getSingleResult();
	}

	@Override
	public Origem findByDescricao(String descricao) {
		// Looks for the exact description across all companies and keeps the first row.
		Query q = getEntityManager().createQuery("select o from Origem o where o.descricao = :descricao");
		q.setParameter("descricao", descricao);
		q.setMaxResults(1);

		try {
			return (Origem) q.getSingleResult();
		} catch (NoResultException e) {
			NotifierHelper.notifyErro("Não foi encontrado nenhuma origem padrão cadastrada. Favor entrar em contato com o suporte!");
			log.debug(e);
			return (Origem) q.getSingleResult();
		}
	}

	@Override
	public Long retornaUltimoCodigo() {
		// Takes the max over the whole origem table, across every company.
		Query q = getEntityManager().createNativeQuery("select max(codigo) from origem");
		return ((Long) q.getSingleResult());
	}

	@Override
	public Origem isDescricaoCadastrado(String descricao) {
		// Compares in uppercase on both sides, so the check ignores case. It gives the first match
		// in the logged company, or null.
		Query q = getEntityManager().createQuery("select o from Origem o where upper(o.descricao) = :descricao and o.empresa = :empresa");
		q.setParameter("descricao", descricao.toUpperCase());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(1);

		try {
			return (Origem) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrada nenhuma origem cadastrada com a descrição " + descricao);
			log.debug(e);
			return null;
		}
	}

	@Override
	public Origem isCodigoCadastrado(Long numero) {
		// Gives the first origin in the logged company with this code, or null when there is none.
		Query q = getEntityManager().createQuery("select o from Origem o where o.codigo = :codigo and o.empresa = :empresa");
		q.setParameter("codigo", numero);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(1);

		try {
			return (Origem) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrada nenhum origem cadastrada com o código " + numero);
			log.debug(e);
			return null;
		}
	}

}
