/*
 * Stores and queries Moeda records, which belong to one company or, with todasEmpresas set, to all
 * of them. Most reads return the logged-in company's own currencies plus the shared ones, filtered
 * by the ativo flag. findAllOptimized returns raw column rows, and getMoedaAutoComplete formats
 * those rows into "codigo - descricao" strings for selection lists.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.moeda.Moeda;
import br.com.velvonor.ecf.dominio.modelo.moeda.MoedaRepository;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class MoedaRepositoryImpl extends EclipselinkRepository implements
		MoedaRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(Moeda modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	/**
	 * remove needs a managed Moeda; passing a detached one makes JPA throw
	 * IllegalArgumentException.
	 */
	@Override
	@Transactional
	public void delete(Moeda modelo) {
		getEntityManager().remove(modelo);
	}

	/**
	 * Reads by id without a company filter; an unknown id throws NoResultException.
	 */
	@Override
	public Moeda find(Long id) {
		final Query q = getEntityManager().createQuery("select m from Moeda m where m.id = :id");
		q.setParameter("id", id);
		return (Moeda) q.getSingleResult();
	}

	/**
	 * Returns active currencies that are the company's own or shared by all companies, newest id
	 * first.
	 */
	@Override
	public List<Moeda> findAll() {
		final TypedQuery<Moeda> query = getEntityManager().createQuery(
				"select m from Moeda m  "
						+ "where (m.empresa = :empresa or m.todasEmpresas = true) and m.ativo = true "
						+ "order by m.id desc", Moeda.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}

	/**
	 * The ativo argument selects active or inactive rows, and the rows are sorted by codigo. Any
	 * exception is logged and yields an empty list, which getMoedaAutoComplete then turns into an
	 * empty array.
	 */
	@Override
	public List<Moeda> findAllOptimized(boolean ativo) {
		try {
			final StringBuilder sbNativeQuery = new StringBuilder();
			
			sbNativeQuery.append("SELECT");  
			sbNativeQuery.append(" ");  
			sbNativeQuery.append("moeda.id, ");
			sbNativeQuery.append("moeda.descricao, ");  
			sbNativeQuery.append("moeda.codigo ");  
			sbNativeQuery.append(" ");
			sbNativeQuery.append("FROM");  
			sbNativeQuery.append(" ");
			sbNativeQuery.append("Moeda moeda ");  
			sbNativeQuery.append(" ");
			sbNativeQuery.append("WHERE");  
			sbNativeQuery.append(" ");
			sbNativeQuery.append("(moeda.empresa_id = ?empresa or moeda.todasEmpresas = true) ");
			sbNativeQuery.append("AND moeda.ativo = ?ativo ");  
			sbNativeQuery.append(" ");
			sbNativeQuery.append("ORDER BY");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("moeda.codigo ");
			
			final Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			q.setParameter("ativo", ativo);
			
			// Each element is really an Object[] of {id, descricao, codigo}, not a Moeda, despite the
			// declared list type.
			return (List<Moeda>) q.getResultList();
			
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar as moedas: " + e.getMessage(),
					e);
			return Lists.newArrayList();
		}
	}

	/**
	 * Returns inactive own and shared currencies, ordered by ascending id rather than descending
	 * as in findAll.
	 */
	@Override
	public List<Moeda> findAllDesativadas() {
		final TypedQuery<Moeda> query = getEntityManager().createQuery(
				"select m from Moeda m  "
						+ "where (m.empresa = :empresa or m.todasEmpresas = true) and m.ativo = false "
						+ "order by m.id", Moeda.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}

	/**
	 * Unlike findAll, this excludes shared currencies and returns only the given company's own
	 * active ones, in ascending id order.
	 */
	@Override
	public List<Moeda> findAll(Empresa empresa) {
		final TypedQuery<Moeda> query = getEntityManager().createQuery(
				"select m from Moeda m  "
						+ "where m.empresa = :empresa and "
						+ "m.todasEmpresas = false and m.ativo = true order by m.id",
				Moeda.class);
		query.setParameter("empresa", empresa);
		return query.getResultList();
	}

	/**
	 * Matches descricao as a contains search ignoring case. For example, "dol" becomes "%DOL%" and
	 * matches "Dólar" only if the upper-cased column keeps the same letters. A null filter throws
	 * NullPointerException from toUpperCase.
	 */
	@Override
	public List<Moeda> findAllFilter(String filter) {
		final TypedQuery<Moeda> query = getEntityManager().createQuery(
				"select m from Moeda m  "
						+ "where (m.empresa = :empresa or m.todasEmpresas = true) and m.ativo = true and "
						+ " (upper(m.descricao) like :filter) order by m.id desc",
				Moeda.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setParameter("filter",
				"%" + filter.toUpperCase() + "%");
		return query.getResultList();
	}

	/**
	 * Builds one label per active currency, in codigo order. A row {3, "Dólar", 220} becomes "220
	 * - Dólar". A null codigo or descricao makes toString throw.
	 */
	@Override
	public String[] getMoedaAutoComplete() {
		final List<String> nomes = new ArrayList<>();
		for (final Object dep : findAllOptimized(true)) {
			final Object[] obj = (Object[]) dep;
			// Each row holds three columns from findAllOptimized (index 0 id, 1 descricao, 2
			// codigo).
			nomes.add(obj[2].toString() + " - " + obj[1].toString());
		}
		return nomes.toArray(new String[nomes.size()]);
	}
	
	/**
	 * Searches every company, so the list can hold several currencies with the same codigo.
	 */
	@Override
	public List<Moeda> findByCodigo(Long codigo) {
		Query q = getEntityManager().createQuery("select m from Moeda m where m.codigo = :codigo");
		q.setParameter("codigo", codigo);
		return  q.getResultList();
	}

	/**
	 * Compares the upper-cased descricao for equality, so "real" matches "REAL". Only the
	 * company's own currencies are checked, active or not; shared ones are not. setMaxResults(1)
	 * keeps duplicates from throwing, and null means the description is free.
	 */
	@Override
	public Moeda isDescricaoCadastrado(String descricao) {
		final Query q = getEntityManager().createQuery(
				"select d from Moeda d where upper(d.descricao) = :descricao and "
						+ "d.empresa = :empresa");
		q.setParameter("descricao", descricao.toUpperCase());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(1);
		try {
			return (Moeda) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrada nenhuma marca cadastrada com a descrição "
					+ descricao);
			log.debug(e);
			return null;
		}
	}

}
