/*
 * Keeps a company's natures (Natureza) and answers listing, filtering and uniqueness lookups on
 * them. Most queries are scoped to the company from EmpresaHelper.getEmpresaLogada(). The listing
 * queries also include natures flagged todasEmpresas, which are shared by every company. The
 * uniqueness checks and the text filter look only at the company's own rows. An optional
 * TipoNaturezaEnum narrows results: deduction types keep natures that are not RECEITA, other types
 * keep RECEITA ones, and untyped natures always pass.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.natureza.NaturezaRepository;
import br.com.velvonor.ecf.dominio.modelo.natureza.TipoNaturezaEnum;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;

public class NaturezaRepositoryImpl extends EclipselinkRepository implements NaturezaRepository {

	/**
	 * A null id persists a new nature; otherwise its state is merged into the stored row.
	 */
	@Override
	@Transactional(log = true)
	public void saveOrUpdate(final Natureza modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	/**
	 * The entity must be managed by the current EntityManager for remove to accept it.
	 */
	@Override
	@Transactional
	public void delete(final Natureza modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public Natureza find(final Long id) {
		return getEntityManager().find(Natureza.class, id);
	}

	/**
	 * Active natures owned by the logged company or shared with all, sorted by description.
	 */
	@Override
	public List<Natureza> findAll() {
		final String query = "select n from Natureza n where n.ativo = true and (n.empresa = :emp or n.todasEmpresas = true) order by n.descricao";
		final Query q = createQuery(query);
		q.setParameter("emp", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}

	/**
	 * Same filter as findAll() but for the given company instead of the logged one.
	 */
	@Override
	public List<Natureza> findAll(final Empresa empresa) {
		final String query = "select n from Natureza n where n.ativo = true and (n.empresa = :emp or n.todasEmpresas = true) order by n.descricao";
		final Query q = createQuery(query);
		q.setParameter("emp", empresa);
		return q.getResultList();
	}

	@Override
	public List<Natureza> findAllDesativadas(final Empresa empresa) {
		// Only inactive natures owned by this company; shared natures of other owners are not
		// listed.
		final String query = "select n from Natureza n where n.empresa = :emp and n.ativo = false";
		final Query q = createQuery(query);
		q.setParameter("emp", empresa);
		return q.getResultList();
	}

	@Override
	public List<Natureza> getNaturezas(final TipoNaturezaEnum tipoNatureza) {
		final StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT n FROM Natureza n ");
		sbQuery.append("WHERE ");
		sbQuery.append("n.ativo = true ");
		sbQuery.append("AND (n.empresa = :emp OR n.todasEmpresas = true) ");
		// With no tipoNatureza there is no type clause and no :tipo binding, since binding a
		// parameter the query lacks is rejected.
		if (tipoNatureza != null) {
			if (tipoNatureza.isDeducao()) {
				sbQuery.append("AND (n.tipoNatureza != :tipo OR n.tipoNatureza is null) ");
			} else {
				sbQuery.append("AND (n.tipoNatureza = :tipo OR n.tipoNatureza is null) ");
			}
		}
		sbQuery.append("ORDER BY n.descricao ");
		final Query q = createQuery(sbQuery.toString());
		q.setParameter("emp", EmpresaHelper.getEmpresaLogada());
		if (tipoNatureza != null) {
			// The value is RECEITA in both branches; the clause's operator decides whether RECEITA
			// natures are excluded (deduction) or required.
			q.setParameter("tipo", TipoNaturezaEnum.RECEITA);
		}
		return q.getResultList();
	}

	@Override
	public Natureza findByCodigo(final Long codigo) {
		try {

			// Searches own and shared natures; setMaxResults(1) returns the first when several
			// share the code, and no match gives null.
			final Query q = createQuery("select n from Natureza n where n.numero = :numero and (n.empresa = :emp or n.todasEmpresas = true)");
			q.setParameter("numero", codigo);
			q.setParameter("emp", EmpresaHelper.getEmpresaLogada());
			q.setMaxResults(1);
			skipCache(q);
			return (Natureza) q.getSingleResult();
		} catch (final NoResultException e) {
			return null;
		}
	}

	@Override
	public Long retornaUltimoCodigo() {
		// Native SQL max over the whole natureza table, across all companies, not only the logged
		// one.
		final Query q = getEntityManager().createNativeQuery("select max(numero) from natureza");
		return (Long) q.getSingleResult();
	}

	@Override
	public Natureza isDescricaoCadastrado(final String descricao) {
		// Case-insensitive, because both the stored and the given descriptions are upper-cased.
		// Only the company's own natures are checked, and the matching nature or null is returned
		// rather than a boolean.
		final Query q = getEntityManager().createQuery("select n from Natureza n where upper(n.descricao) = :descricao and n.empresa = :empresa");
		q.setParameter("descricao", descricao.toUpperCase());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(1);
		try {
			return (Natureza) q.getSingleResult();
		} catch (final NoResultException e) {
			return null;
		}
	}

	/**
	 * Returns the company's own nature with this code, or null; shared natures are not checked.
	 */
	@Override
	public Natureza isCodigoCadastrado(final Long numero) {
		final Query q = getEntityManager().createQuery("select n from Natureza n where n.numero = :numero and n.empresa = :empresa");
		q.setParameter("numero", numero);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(1);
		try {
			return (Natureza) q.getSingleResult();
		} catch (final NoResultException e) {
			return null;
		}
	}

	@Override
	public List<Natureza> findAllFilter(final String filter, final TipoNaturezaEnum tipoNatureza) {
		try {
			// A filter that parses as a number also matches the code; otherwise numero stays null
			// and only text matching is used. Example: "12" matches code 12 or any description
			// containing "12", while "luz" matches descriptions containing "LUZ".
			Long numero = null;
			try {
				if (StringUtils.isNotBlank(filter)) {
					numero = Long.valueOf(filter);
				}
			} catch (final NumberFormatException e) {
				log.error("Não foi possivel converter o filtro para um Long: " + e.getMessage());
			}
			final StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("SELECT N ");
			stringBuilder.append("FROM Natureza N ");
			stringBuilder.append("WHERE N.empresa = :empresa ");
			stringBuilder.append(" AND N.ativo = true");
			if (tipoNatureza != null) {
				if (tipoNatureza.isDeducao()) {
					stringBuilder.append(" AND (N.tipoNatureza != :tipo or N.tipoNatureza is null)");
				} else {
					stringBuilder.append(" AND (N.tipoNatureza = :tipo or N.tipoNatureza is null)");
				}
			}
			if (numero != null) {
				stringBuilder.append(" AND (N.numero = cast(:numero as numeric)");
				stringBuilder.append(" OR UPPER(N.descricao) like :filter  ");
			} else {
				stringBuilder.append(" AND (UPPER(N.descricao) like :filter  ");
			}
			stringBuilder.append(" OR UPPER(N.tipoNatureza) like :filter )");
			stringBuilder.append(" order by N.descricao");
			final Query q = getEntityManager().createQuery(stringBuilder.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			if (numero != null) {
				q.setParameter("numero", numero);
			}
			if (tipoNatureza != null) {
				q.setParameter("tipo", TipoNaturezaEnum.RECEITA);
			}
			// The filter is upper-cased and wrapped in % so it matches anywhere in the text.
			q.setParameter("filter", "%" + filter.toUpperCase() + "%");
			skipCache(q);
			return q.getResultList();
		} catch (final NoResultException e) {
			log.warn("Não encontrada nenhuma natureza para o filtro informado");
			log.debug(e);
			return null;
		} catch (final Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta de produtos: " + e.getMessage(), e);
			return null;
		}
	}
}
