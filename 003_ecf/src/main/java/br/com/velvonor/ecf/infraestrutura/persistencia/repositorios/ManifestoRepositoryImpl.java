/*
 * Reads and writes Manifesto entities, mostly filtered by the empresa from
 * EmpresaHelper.getEmpresaLogada() and by getAmbienteMdfe() of
 * PreferenciaHelper.getPreferenciaEmpresaLogada(). Every listing and number lookup therefore
 * changes with the current empresa and its ambiente setting. The JPQL methods return entities and
 * use the REFRESH hint so values are re-read from the database. findAllOptimized instead builds
 * native SQL and returns raw column rows. findProximoNumeroManifesto and findSerieManifesto derive
 * values from the maxima of existing rows.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.ManifestoRepository;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.persistence.config.HintValues;
import org.eclipse.persistence.config.QueryHints;

public class ManifestoRepositoryImpl extends EclipselinkRepository implements ManifestoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(Manifesto modelo) {
		// An id that is already set is merged; an entity without one is inserted.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional(log = true)
	public void delete(Manifesto modelo) {
		// remove accepts only a managed instance, so the Manifesto passed in must belong to the
		// current persistence context or the entity manager throws.
		getEntityManager().remove(modelo);

	}

	@Override
	public Manifesto find(Long id) {
		final String q = "select c from Manifesto c where c.id = :id";
		TypedQuery<Manifesto> query = getEntityManager().createQuery(q, Manifesto.class);

		query.setParameter("id", id);
		// REFRESH makes EclipseLink overwrite any cached copy with database values;
		// getSingleResult still throws NoResultException for an unknown id.
		query.setHint(QueryHints.REFRESH, HintValues.TRUE);

		return query.getSingleResult();
	}

	@Override
	public List<Manifesto> findAll() {
		final String q = "select c from Manifesto c where c.empresa = :empresa and c.ambiente = :ambiente order by c.numero desc";
		TypedQuery<Manifesto> query = getEntityManager().createQuery(q, Manifesto.class);

		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setParameter("ambiente", PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteMdfe());
		query.setHint(QueryHints.REFRESH, HintValues.TRUE);

		return query.getResultList();
	}

	@Override
	public List<Manifesto> findAllOptimized(Date dataInicial, Date dataFinal, String status) {

		try {
			// Each element of the returned list is an Object[] in select order: 0 id, 1 serie, 2
			// numero, 3 dataemissao, 4 datainicioviagem, 5 carregamento.nome, 6
			// descarregamento.nome, 7 valorcarga, 8 quantidadecarga, 9 codigoretorno, 10
			// mensagemretorno, 11 codigoMensagemRetorno, 12 numerochaveacesso, 13 dataAutorizacao,
			// 14 placa. That order is the row contract.
			StringBuilder sbNativeQuery = new StringBuilder();

			sbNativeQuery.append("SELECT");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("m.id, ");
			sbNativeQuery.append("m.serie, ");
			sbNativeQuery.append("m.numero, ");
			sbNativeQuery.append("m.dataemissao, ");
			sbNativeQuery.append("m.datainicioviagem, ");
			sbNativeQuery.append("carregamento.nome, ");
			sbNativeQuery.append("descarregamento.nome, ");
			sbNativeQuery.append("m.valorcarga, ");
			sbNativeQuery.append("m.quantidadecarga, ");
			sbNativeQuery.append("m.codigoretorno, ");
			sbNativeQuery.append("m.mensagemretorno, ");
			// Joins code and message only when both are non-empty: codigoretorno '100' with
			// mensagemretorno 'X' gives '100 - X'. If either is NULL, the comparison is not true
			// in SQL, so the ELSE yields ''.
			sbNativeQuery.append("CASE WHEN m.codigoretorno <> '' AND m.mensagemretorno <> '' ");
			sbNativeQuery.append("THEN m.codigoretorno || ' - ' || m.mensagemretorno ");
			sbNativeQuery.append("ELSE '' ");
			sbNativeQuery.append("END AS codigoMensagemRetorno, ");
			sbNativeQuery.append("m.numerochaveacesso, ");
			sbNativeQuery.append("m.dataAutorizacao, ");
			sbNativeQuery.append("vec.placa ");

			sbNativeQuery.append(" ");
			sbNativeQuery.append("FROM");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("manifesto.manifesto m ");
			// LEFT JOINs keep manifests that have no matching estado, modalrodoviariomdfe or
			// veiculo row, with those columns null; a manifest with several modalrodoviariomdfe
			// rows appears once per row.
			sbNativeQuery.append("LEFT JOIN estado carregamento ON carregamento.id = m.ufcarregamento_id ");
			sbNativeQuery.append("LEFT JOIN estado descarregamento ON descarregamento.id = m.ufdescarregamento_id ");
			sbNativeQuery.append("LEFT JOIN manifesto.modalrodoviariomdfe ON modalrodoviariomdfe.manifesto_id = m.id ");
			sbNativeQuery.append("LEFT JOIN cte.veiculo vec on vec.id = modalrodoviariomdfe.veiculotracao_id ");

			sbNativeQuery.append(" ");
			sbNativeQuery.append("WHERE");
			sbNativeQuery.append(" ");
			// ?name is EclipseLink's named-parameter syntax for native SQL; the values are bound
			// after the text is built.
			sbNativeQuery.append("m.empresa_id = ?empresa ");
			sbNativeQuery.append("AND m.ambiente = ?ambiente ");
			sbNativeQuery.append(" ");

			// The period clause is added only when both dates are given; if either is null,
			// emission dates are not filtered.
			if (dataInicial != null && dataFinal != null)
				sbNativeQuery.append(" AND m.dataemissao between ?di and ?df ");

			// A blank or unrecognised status adds no clause. 'outros' needs the explicit IS NULL
			// because != comparisons against NULL never evaluate true.
			if (StringUtils.isNotBlank(status)) {
				if (status.equals("autorizados")) {
					sbNativeQuery.append("AND m.codigoRetorno = '100' ");
				} else if (status.equals("cancelados")) {
					sbNativeQuery.append("AND (m.codigoRetorno = '101' OR m.codigoRetorno = '218') ");
				} else if (status.equals("encerrados")) {
					sbNativeQuery.append("AND m.codigoRetorno = '132' ");
				} else if (status.equals("outros")) {
					sbNativeQuery.append(
							"AND ((m.codigoRetorno != '100' AND m.codigoRetorno != '101' AND m.codigoRetorno != '218' AND m.codigoRetorno != '132' ) OR m.codigoRetorno IS NULL) ");
				}
			}

			sbNativeQuery.append(" ");
			sbNativeQuery.append("ORDER BY ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("m.dataemissao DESC");

			Query q = this.getEntityManager().createNativeQuery(sbNativeQuery.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			// The native column is compared with the ambiente's toString() value, while the JPQL
			// methods bind the object itself.
			q.setParameter("ambiente", PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteMdfe().toString());
			if (dataInicial != null && dataFinal != null) {
				// The dates are adjusted through DateHelper and bound under the same condition
				// that appended the clause, so parameters and SQL text always agree.
				dataInicial = DateHelper.zerarHoras(dataInicial);
				dataFinal = DateHelper.ultimaHoras(dataFinal);
				q.setParameter("di", dataInicial).setParameter("df", dataFinal);
			}

			return q.getResultList();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar os manifestos: " + e.getMessage(), e);
			return Lists.newArrayList();
		}

	}

	@Override
	public Long findProximoNumeroManifesto() {
		Long nextNumber = 1L;

		final String q = "select max(c.numero) from Manifesto c where c.empresa = :empresa and c.ambiente = :ambiente";

		TypedQuery<Long> query = getEntityManager().createQuery(q, Long.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setParameter("ambiente", PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteMdfe());

		// max yields null when the empresa has no manifests in this ambiente.
		Long result = query.getSingleResult();

		// Example: a highest numero of 41 gives 42; no rows gives 1.
		return result == null ? nextNumber : result + nextNumber;
	}

	@Override
	public List<Manifesto> findAllByChaveAcesso(List<String> chavesAcesso) {
		// Matches keys across every empresa and ambiente, unlike the other listings.
		final String q = "select c from Manifesto c where c.numeroChaveAcesso in :chavesAcesso order by c.numero desc";
		TypedQuery<Manifesto> query = getEntityManager().createQuery(q, Manifesto.class);

		query.setParameter("chavesAcesso", chavesAcesso);
		query.setHint(QueryHints.REFRESH, HintValues.TRUE);

		return query.getResultList();
	}

	@Override
	public List<Manifesto> findAllByPeriodo(Date dataInicial, Date dataFinal) {
		final String q = "select c from Manifesto c where c.empresa = :empresa and c.ambiente = :ambiente and c.dataEmissao between :dtini and :dtfin order by c.numero desc";
		TypedQuery<Manifesto> query = getEntityManager().createQuery(q, Manifesto.class);

		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		// The bounds go through DateHelper here, whereas findAllPeriodoStatus binds its dates
		// unchanged.
		query.setParameter("dtini", DateHelper.zerarHoras(dataInicial));
		query.setParameter("dtfin", DateHelper.ultimaHoras(dataFinal));
		query.setParameter("ambiente", PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteMdfe());
		query.setHint(QueryHints.REFRESH, HintValues.TRUE);

		return query.getResultList();
	}

	@Override
	public List<Manifesto> findAllPeriodoStatus(Date dataInicial, Date dataFinal, String status) {
		String complementoSql = "";
		// status must be non-null because equals is called on it. An unrecognised value leaves
		// complementoSql empty, so only the period filter applies. The codes match those used by
		// findAllOptimized.
		if (status.equals("autorizados")) {
			complementoSql = " and m.codigoRetorno = '100' ";
		} else if (status.equals("cancelados")) {
			complementoSql = " and (m.codigoRetorno = '101' OR m.codigoRetorno = '218') ";
		} else if (status.equals("encerrados")) {
			complementoSql = " and m.codigoRetorno = '132' ";
		} else if (status.equals("outros")) {
			complementoSql = " and ((m.codigoRetorno != '100' AND m.codigoRetorno != '101' AND m.codigoRetorno != '218' AND m.codigoRetorno != '132') OR  m.codigoRetorno IS NULL )";
		}
		TypedQuery<Manifesto> query = createTypedQuery(
				"select m from Manifesto m where m.empresa = :empresa and m.ambiente = :ambiente and m.dataEmissao between :dtini and :dtfin " + complementoSql
						+ " order by m.numero desc",
				Manifesto.class);

		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setParameter("dtini", dataInicial);
		query.setParameter("dtfin", dataFinal);
		query.setParameter("ambiente", PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteMdfe());
		query.setHint(QueryHints.REFRESH, HintValues.TRUE);
		skipCache(query);
		return query.getResultList();
	}

	@Override
	public Integer findSerieManifesto() {
		Integer nextNumber = 1;

		final String q = "select max(c.serie) from Manifesto c where c.empresa = :empresa and c.ambiente = :ambiente";

		TypedQuery<Integer> query = getEntityManager().createQuery(q, Integer.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setParameter("ambiente", PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteMdfe());

		Integer result = query.getSingleResult();

		// Unlike findProximoNumeroManifesto, the highest existing serie is returned as is, not
		// incremented; 1 is used only when none exists.
		return result == null ? nextNumber : result;
	}

}
