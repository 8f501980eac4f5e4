/*
 * Loads and stores NotaFiscal entities through the JPA entity manager inherited from
 * EclipselinkRepository, using JPQL, criteria queries and native SQL. Most lookups are limited to
 * the company from EmpresaHelper.getEmpresaLogada and to the environment string from
 * PreferenciaHelper, so their results depend on that session state at call time. Period searches
 * first strip the time from the start date and move the end date to 23:59:59 of its day, then
 * match either the emission or the authorization date. Status names such as "autorizadas" or
 * "outros" become fixed sets of return codes appended to the query text. Lookups that expect one
 * row catch NoResultException and return null, an empty list or zero instead.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ConsignacaoDevolucao;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscalId;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscalRepository;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import de.ralfebert.rcputils.types.DateHelper;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

/**
 * The query helpers (createQuery, createNativeQuery, skipCache, refreshCache, addCacheAll) and log
 * come from EclipselinkRepository; the class has no fields, so each method builds and runs its own
 * query without sharing state with the others.
 */
public class NotaFiscalRepositoryImpl extends EclipselinkRepository implements
		NotaFiscalRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(NotaFiscal modelo) {
		// A null numero in the composite id is taken to mean a new note, so it is persisted; a
		// note that already has a number goes through merge, which copies its state into the
		// persistence context.
		if (modelo.getNotaFiscalId().getNumero() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(NotaFiscal modelo) {
		// JPA's remove needs a managed instance; a detached NotaFiscal makes the entity manager
		// throw IllegalArgumentException.
		getEntityManager().remove(modelo);
	}

	@Override
	public NotaFiscal find(Long id) {
		return getEntityManager().find(NotaFiscal.class, id);
	}

	@Override
	public List<NotaFiscal> findAll() {
		// Lists every note of the logged-in company, newest emission first; only this query goes
		// through addCacheAll, while most other lookups call skipCache.
		Query q = createQuery("select n from NotaFiscal n where n.empresa = :empresa order by n.dataEmissao DESC");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		addCacheAll(q);
		return q.getResultList();
	}

	@Override
	public List<NotaFiscal> getNotasFiscaisCancelaveis(Date dataInicial) {
		// The upper bound is new Date() taken at call time, so the window ends at the moment of
		// the call; dataInicial is used with its time part exactly as given.
		Query q = createQuery("select n from NotaFiscal n where n.dataAutorizacao "
				+ "between :di and :df and n.codigoRetorno = '100' and n.empresa = :empresa and n.notaFiscalId.ambiente = :ambiente order by n.dataEmissao DESC");
		q.setParameter("di", dataInicial).setParameter("df", new Date());
		q.setParameter("ambiente", PreferenciaHelper.getStringAmbienteNfe());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		skipCache(q);
		return q.getResultList();
	}

	@Override
	public List<NotaFiscal> getNotasFiscaisCancelaveis(Date dataInicial, Date dataFinal) {
		Query q = createQuery("select n from NotaFiscal n "
				+ "where n.dataAutorizacao "
				+ "between :di and :df and n.codigoRetorno = '100' and n.empresa = :empresa and n.notaFiscalId.ambiente = :ambiente order by n.dataEmissao DESC");
		// Both bounds are used exactly as passed, so a dataFinal at midnight leaves out notes
		// authorized later that same day.
		q.setParameter("di", dataInicial).setParameter("df", dataFinal);
		q.setParameter("ambiente", PreferenciaHelper.getStringAmbienteNfe());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		skipCache(q);
		return q.getResultList();
	}

	@Override
	public List<NotaFiscal> getNotasFiscaisCancelaveisIlimitada(Date dataInicial, Date dataFinal) {
		// The start loses its time part and the end moves to 23:59:59 of its own day: an end at
		// 10:15 still admits notes authorized at 23:59:59 that day. The milliseconds of dataFinal
		// stay as they were, since only hour, minute and second are set.
		dataInicial = DateHelper.getDateWithoutTime(dataInicial);

		Calendar c = Calendar.getInstance();
		c.setTime(dataFinal);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		dataFinal = c.getTime();

		Query q = createQuery("select n from NotaFiscal n "
				+ "where n.dataAutorizacao between :di and :df and n.codigoRetorno = '100' and n.empresa = :empresa and n.notaFiscalId.ambiente = :ambiente "
				+ "order by n.dataEmissao DESC");
		q.setParameter("di", dataInicial).setParameter("df", dataFinal);
		q.setParameter("ambiente", PreferenciaHelper.getStringAmbienteNfe());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		skipCache(q);
		return q.getResultList();
	}

	@Override
	public List<NotaFiscal> getNotasFiscaisCancelaveisIlimitada() {
		// Same filter as the dated variants but with no date bound: every note of the company and
		// environment with return code '100'.
		Query q = createQuery("select n from NotaFiscal n "
				+ "where n.codigoRetorno = '100' and n.empresa = :empresa and n.notaFiscalId.ambiente = :ambiente "
				+ "order by n.dataEmissao DESC");
		q.setParameter("ambiente", PreferenciaHelper.getStringAmbienteNfe());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		skipCache(q);
		return q.getResultList();
	}

	@Override
	public List<NotaFiscal> getNotasFiscaisPeriodo(Date dataInicial, Date dataFinal) {

		try {
			// The format-then-parse round trip rebuilds each date through FormatterHelper's
			// pattern; if parsing throws, the error is only logged and any date not yet reassigned
			// keeps its original value.
			dataInicial = FormatterHelper.parseDate(FormatterHelper.format(dataInicial));
			dataFinal = FormatterHelper.parseDate(FormatterHelper.format(dataFinal));
		} catch (ParseException e) {
			log.error(e);
		}
		dataInicial = DateHelper.getDateWithoutTime(dataInicial);

		Calendar c = Calendar.getInstance();
		c.setTime(dataFinal);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		dataFinal = c.getTime();

		// A note is in the period when either its emission or its authorization date is inside the
		// range, so a note emitted before the range but authorized inside it is still returned.
		Query q = createQuery("select n from NotaFiscal n where "
				+ "(n.dataEmissao between :di and :df or n.dataAutorizacao between :di and :df) and "
				+ "n.empresa = :empresa and n.notaFiscalId.ambiente = :ambiente order by n.dataEmissao DESC");
		q.setParameter("di", dataInicial).setParameter("df", dataFinal);
		q.setParameter("ambiente", PreferenciaHelper.getStringAmbienteNfe());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		// The eclipselink.refresh hint makes EclipseLink overwrite instances it already holds with
		// the database state of the returned rows.
		q.setHint("eclipselink.refresh", "True");
		skipCache(q);
		return q.getResultList();
	}

	@Override
	public List<NotaFiscal> getNotasFiscaisPeriodoStatus(
			Date dataInicial, Date dataFinal, String status) {

		try {
			dataInicial = FormatterHelper.parseDate(FormatterHelper
					.format(dataInicial));
			dataFinal = FormatterHelper.parseDate(FormatterHelper
					.format(dataFinal));
		} catch (ParseException e) {
			log.error(e);
		}
		dataInicial = DateHelper.getDateWithoutTime(dataInicial);

		Calendar c = Calendar.getInstance();
		c.setTime(dataFinal);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);

		String complementoSql = "";
		// The status name picks a fixed pair of return codes. "outros" keeps everything outside
		// the six listed codes and adds an explicit IS NULL branch, because a comparison against a
		// null code is never true in SQL. Any other status adds no filter, and a null status
		// throws NullPointerException at this first equals.
		if (status.equals("autorizadas")) {
			complementoSql = " and (n.codigoRetorno = '100' OR n.codigoRetorno = '150') ";
		} else if (status.equals("canceladas")) {
			complementoSql = " and (n.codigoRetorno = '101' OR n.codigoRetorno = '218') ";
		} else if (status.equals("inutilizadas")) {
			complementoSql = " and (n.codigoRetorno = '102' OR n.codigoRetorno = '206') ";
		} else if (status.equals("outros")) {
			complementoSql = " and ((n.codigoRetorno != '100' AND n.codigoRetorno != '150' AND n.codigoRetorno != '101' AND n.codigoRetorno != '218' AND n.codigoRetorno != '102' AND n.codigoRetorno != '206') OR  n.codigoRetorno IS NULL )";
		}

		// dataFinal takes its end-of-day value here, after the status block, from the Calendar
		// already set above.
		dataFinal = c.getTime();

		Query q = createQuery("select n from NotaFiscal n "
				+ "where (n.dataEmissao between :di and :df or n.dataAutorizacao between :di and :df) and "
				+ "n.empresa = :empresa and n.notaFiscalId.ambiente = :ambiente" + complementoSql + " order by n.dataEmissao DESC");

		q.setParameter("di", dataInicial).setParameter("df", dataFinal);
		q.setParameter("ambiente", PreferenciaHelper.getStringAmbienteNfe());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setHint("eclipselink.refresh", "True");
		skipCache(q);
		return q.getResultList();
	}


	@Override
	public long getUltimoNumeroNotaFiscal(Integer serie, AmbienteEnum ambiente) {

		StringBuilder sql = new StringBuilder();
		try {
			
			// Native SQL with EclipseLink's ?name parameters; ?serie appears twice, and one
			// binding serves both occurrences.
			sql.append("select max(numero) ");
			sql.append("from notafiscal.notafiscal ");
			sql.append("where notafiscal.empresa_id = ?emp ");
			// A serie of 0 makes the first test true and removes the series filter; a null serie
			// is bound as 0 below, so it also means any series.
			sql.append("and (?serie = 0 or notafiscal.serie = ?serie) ");
			sql.append("and notafiscal.ambiente = ?ambiente ");

			Query q = createNativeQuery(sql.toString());
			// The native query compares the empresa_id column, so the company is bound by its id
			// rather than as an entity.
			q.setParameter("emp", EmpresaHelper.getEmpresaLogada().getId());
			q.setParameter("ambiente", ambiente.getCodigo());
			q.setParameter("serie", serie == null ? 0 : serie);
			
			// max over no rows yields a single row holding null rather than no row, so this null
			// check, not the NoResultException catch, turns a series with no notes into 0.
			if (q.getSingleResult() == null){
				return 0;
			} else {
				return (Long) q.getSingleResult();
			}
			
		} catch (NoResultException e) {
			log.info("Não foi possível encontrar a última NF-e emitida para a série "+serie+". Já foi emitida alguma NF-e para esta série?");
			log.debug(e);
			return 0;
		}
	}

	@Override
	public NotaFiscal getUltimaNotaFiscal(Integer serie, AmbienteEnum ambiente) {

		try {
			// Rows are ordered by number descending, then by emission date, and setMaxResults(1)
			// keeps only the first, so getSingleResult sees at most one row; with serie 0 or null
			// the highest number across all series wins.
			Query q = createQuery("select n from NotaFiscal n "
					+ "where n.empresa = :emp "
					+ "  and (:serie = 0 or n.notaFiscalId.serie = :serie) "
					+ "  and n.notaFiscalId.ambiente = :ambiente "
					+ "order by n.notaFiscalId.numero desc, n.dataEmissao DESC");
			q.setParameter("emp", EmpresaHelper.getEmpresaLogada());
			q.setParameter("ambiente", ambiente.getCodigo());
			q.setParameter("serie", serie == null ? 0 : serie);
			q.setMaxResults(1);

			skipCache(q);
			return (NotaFiscal) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi possível encontrar a última NF-e emitida para a série "+serie+". Já foi emitida alguma NF-e para esta série?");
			log.debug(e);
			return null;
		}
	}

	@Override
	public NotaFiscal getNotaFiscal(NotaFiscalId id) {
		try {
			// Matches the whole embedded NotaFiscalId; when no note has that id, getSingleResult
			// throws NoResultException and the method returns null.
			Query q = createQuery("select n from NotaFiscal n "
					+ "where n.notaFiscalId = :id "
					+ "order by n.dataEmissao DESC");
			q.setParameter("id", id);
			skipCache(q);
			return (NotaFiscal) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi possível encontrar a NF-e pelo ID. Verifique se foi informado correramente o ID!");
			log.debug(e);
			return null;
		}
	}

	@Override
	public List<NotaFiscal> getNotasFiscaisInutilizaveis() {

		// A return code in this list keeps a note out of the result. A null code is kept by the
		// first branch of the OR below, because NOT IN on a null column evaluates to unknown and
		// would otherwise drop the row.
		List<String> statusInvalidos = Arrays.asList(new String[] { "100", "101", "102", "110", "204", "206", "218" });

		CriteriaBuilder builder = getEntityManager().getCriteriaBuilder();
		CriteriaQuery<NotaFiscal> q = builder.createQuery(NotaFiscal.class);
		Root<NotaFiscal> from = q.from(NotaFiscal.class);

		q.select(from);
		// filtro por empresa
		Predicate filtroEmpresa = builder.equal(from.get("empresa"), EmpresaHelper.getEmpresaLogada());
		// filtro por codigo de retorno
		Predicate filtroCodRetorno = builder.or(
				// codigo de retorno == NULL
				builder.and(from.get("codigoRetorno").isNull()),
				// ou codigo de retorno não faz parte da lista
				builder.and(
						from.get("codigoRetorno").isNotNull(),
						from.get("codigoRetorno").in(statusInvalidos).not()));
		// filtro por ambiente
		Predicate filtroAmbiente = builder.equal(from.get("notaFiscalId").
				get("ambiente"), PreferenciaHelper.getStringAmbienteNfe());

		// Passing the three predicates to where joins them with AND.
		q.where(filtroEmpresa, filtroCodRetorno, filtroAmbiente);
		q.orderBy(builder.desc(from.get("dataEmissao")));
		TypedQuery<NotaFiscal> createQuery = getEntityManager().createQuery(q);
		skipCache(createQuery);
		return createQuery.getResultList();
	}

	@Override
	public NotaFiscal getNotaFiscal(NotaFiscalId id, String ambiente) {
		try {
			// Binds id and ambiente as separate parameters; unlike the single-argument
			// getNotaFiscal, this query does not call skipCache.
			Query q = createQuery("select n from NotaFiscal n "
					+ "where n.notaFiscalId = :id and n.ambiente = :ambiente "
					+ "order by n.dataEmissao DESC");
			q.setParameter("id", id);
			q.setParameter("ambiente", ambiente);
			return (NotaFiscal) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi possível encontrar a NF-e pelo ID. Verifique se foi informado correramente o ID!");
			log.debug(e);
			return null;
		}
	}

	@Override
	public NotaFiscal getUltimaNotaEmitida() {
		try {
			// The max subquery is limited to the logged-in company, so it finds that company's
			// newest emission date. Iterables.getFirst returns null on an empty list,
			// so the catch is reached only if a NoResultException comes from elsewhere.
			TypedQuery<NotaFiscal> q = getEntityManager()
					.createQuery("select n from NotaFiscal n "+
								 "where n.empresa = :emp "+
								 "and n.dataEmissao = " +
								 "(select max(nf.dataEmissao)"+
								 "from NotaFiscal nf where nf.empresa = :emp)"
								, NotaFiscal.class);
			q.setParameter("emp", EmpresaHelper.getEmpresaLogada());
			return Iterables.getFirst(q.getResultList(), null);
		} catch (NoResultException e) {
			log.info("Não foi possível encontrar a última NF-e emitida. Já foi emitida alguma NF-e?");
			log.debug(e);
			return null;
		}
	}

	@Override
	public NotaFiscal findByConsignacaoDevolucao(ConsignacaoDevolucao c) {
		try{
			// The consignment return is compared as an entity; setMaxResults(1) makes
			// getSingleResult return one of several matching notes instead of throwing, and with
			// no ordering it is unspecified which one.
			Query q = getEntityManager().createQuery("select nf from NotaFiscal nf "+
					"where nf.consignacaoDevolucao = :c");
			q.setMaxResults(1);
			q.setParameter("c", c);
			return (NotaFiscal) q.getSingleResult();
		}catch(NoResultException e){
			log.info("Nenhuma NF-e encontrada para a condicional "+c.getId());
			log.debug(e);
			return null;
		}
	}

	@Override
	public Object findByConsignacaoDevolucao(Long id) {
		try{
			// The id is matched against consignacao.id, reached from the note through
			// consignacaodevolucao. Only the raw numero column is returned, so the result type is
			// whatever the driver maps that column to.
			Query q = getEntityManager().createNativeQuery("select nf.numero from notafiscal.notafiscal nf "
					+ "inner join ecf.consignacaodevolucao cd on cd.id = nf.consignacaodevolucao_id "
					+ "inner join ecf.consignacao c on c.id = cd.consignacao_id "
					+ "where c.id = ?consig ");
			q.setMaxResults(1);
			q.setParameter("consig", id);
			return q.getSingleResult();
		}catch(NoResultException e){
			log.info("Nenhuma NF-e encontrada para a condicional "+id);
			log.debug(e);
			return null;
		}
	}

	@Override
	public List<NotaFiscal> getNotasFiscaisByChaveReferenciada(String chave) {
		// Keeps only notes that reference the given access key and carry return code '100' or
		// '150'.
		TypedQuery<NotaFiscal> q = createTypedQuery(" select nf from NotaFiscal nf"+
				" where nf.chaveAcessoNfReferenciada = :chave "+
				" and (nf.codigoRetorno = '100' OR nf.codigoRetorno = '150')", NotaFiscal.class);
		q.setParameter("chave", chave);
		return q.getResultList();
	}
	
	@Override
	public List<NotaFiscal> getNotasFiscaisInutilizadaPeriodo(Date dataInicial, Date dataFinal) {

		try {
			// Each bound is normalized only when present: the start to midnight, the end to
			// 23:59:59. A null bound stays null and selects the one-sided comparison below.
			if (dataInicial != null) {
				dataInicial = FormatterHelper.parseDate(FormatterHelper
						.format(dataInicial));
				dataInicial = DateHelper.getDateWithoutTime(dataInicial);
			}

			if (dataFinal != null) {
				dataFinal = FormatterHelper.parseDate(FormatterHelper
						.format(dataFinal));
				Calendar c = Calendar.getInstance();
				c.setTime(dataFinal);
				c.set(Calendar.HOUR_OF_DAY, 23);
				c.set(Calendar.MINUTE, 59);
				c.set(Calendar.SECOND, 59);
				dataFinal = c.getTime();
			}
		} catch (ParseException e) {
			log.error(e);
		}

		StringBuilder sbSql = new StringBuilder();
		sbSql.append("select n from NotaFiscal n where ");

		// With both bounds a note qualifies if either date is inside the range; with one bound the
		// OR is kept but becomes a >= or <= test against that bound.
		if (dataInicial != null && dataFinal != null) {
			sbSql.append(" (n.dataEmissao between :di and :df or n.dataAutorizacao between :di and :df) ");
		} else {
			if (dataInicial != null) {
				sbSql.append(" (n.dataEmissao >= :di or n.dataAutorizacao >= :di) ");
			} else if (dataFinal != null) {
				sbSql.append(" (n.dataEmissao <= :df or n.dataAutorizacao <= :df) ");
			}
		}

		// converte a lista de status válidos em valores entre aspas para a cláusula IN
		sbSql.append(" and (n.codigoRetorno is null or n.codigoRetorno not in ("
				+CodigoRetornoHelper.statusValidos().toString()
				.replace("[", "'")
				.replace("]", "'")
				.replace(",", "','")
				.replace(" ", "")+"))");

		sbSql.append(" and n.empresa = :empresa ");
		sbSql.append(" and n.notaFiscalId.ambiente = :ambiente ");
		sbSql.append(" order by n.dataEmissao");

		try {
			TypedQuery<NotaFiscal> q = getEntityManager().createQuery(sbSql.toString(), NotaFiscal.class);

			if (dataInicial != null) {
				q.setParameter("di", dataInicial);
			}
			if (dataFinal != null) {
				q.setParameter("df", dataFinal);
			}

			q.setParameter("ambiente", PreferenciaHelper.getStringAmbienteNfe());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

			refreshCache(q);
			skipCache(q);

			// getResultList returns an empty list when nothing matches; any other exception is
			// logged and also yields an empty list, so callers get the same result for an error
			// and for an empty period.
			return q.getResultList();

		} catch (NoResultException e) {
			log.info("Não existem notas fiscais possíveis de inutilização no período informado");
			log.debug(e);
			return Collections.emptyList();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar as notas fiscais inutilziaveis", e);
			return Collections.emptyList();
		}
	}

	@Override
	public Long getQuantidadeNotasFiscaisInutilizaveisPeriodo(Date dataInicial, Date dataFinal) {

		// Unlike the list methods, the date round trip sits in the same try as the query, so a
		// ParseException skips the query and the general catch returns 0.
		try {
			if (dataInicial != null) {
				dataInicial = FormatterHelper.parseDate(FormatterHelper
						.format(dataInicial));
				dataInicial = DateHelper.getDateWithoutTime(dataInicial);
			}

			if (dataFinal != null) {
				dataFinal = FormatterHelper.parseDate(FormatterHelper
						.format(dataFinal));
				Calendar c = Calendar.getInstance();
				c.setTime(dataFinal);
				c.set(Calendar.HOUR_OF_DAY, 23);
				c.set(Calendar.MINUTE, 59);
				c.set(Calendar.SECOND, 59);
				dataFinal = c.getTime();
			}
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT ");
			sbSql.append("count(nf.numero) ");
			sbSql.append("FROM notafiscal.NotaFiscal nf ");
			sbSql.append("WHERE ");
			// Same date logic as getNotasFiscaisInutilizadaPeriodo, written against table columns
			// and counting numero instead of loading entities.
			if (dataInicial != null && dataFinal != null) {
				sbSql.append("(nf.dataEmissao between ?di and ?df or nf.dataAutorizacao between ?di and ?df) ");
			} else {
				if (dataInicial != null) {
					sbSql.append(" (nf.dataEmissao >= ?di or nf.dataAutorizacao >= ?di) ");
				} else if (dataFinal != null) {
					sbSql.append(" (nf.dataEmissao <= ?df or nf.dataAutorizacao <= ?df) ");
				}
			}
			
		
			// The replace chain turns a bracketed, comma-separated toString into a quoted IN list:
			// [100, 150] becomes '100, 150' after the brackets, then '100',' 150' after the comma
			// step, then '100','150' once spaces are removed. An empty collection printed as []
			// becomes '' and leaves NOT IN with one empty string.
			sbSql.append("AND (nf.codigoRetorno is null or nf.codigoRetorno not in ("
					+CodigoRetornoHelper.statusValidos().toString()
					.replace("[", "'")
					.replace("]", "'")
					.replace(",", "','")
					.replace(" ", "")+"))");
			
			// Native columns are used, so the company is bound below through getId rather than as
			// an entity.
			sbSql.append("AND nf.empresa_id = ?empresa ");
			sbSql.append("AND nf.ambiente = ?ambiente " );
			
			Query q = createNativeQuery(sbSql.toString());
			
			if (dataInicial != null) {
				q.setParameter("di", dataInicial);
			}
			if (dataFinal != null) {
				q.setParameter("df", dataFinal);
			}
			
			// The environment comes from getStringAmbienteNfe, as in the entity version.
			q.setParameter("ambiente", PreferenciaHelper.getStringAmbienteNfe());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			
			// count always returns one row, so an empty period comes back as a count of 0 from the
			// query itself.
			return (Long) q.getSingleResult();
			
		} catch (NoResultException e) {
			log.info("Não existem notas fiscais possíveis de inutilização no período informado");
			log.debug(e);
			return Long.valueOf("0");
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar as notas fiscais inutilziaveis", e);
			return Long.valueOf("0");
		}
	}

	@Override
	public List<NotaFiscal> findByNotaFiscalEntrada(NotaFiscalEntrada notaCompra) {
		try{
			
			// Returns only notes with code '100' or '150' linked to the given purchase note;
			// getResultList yields an empty list rather than throwing when none match.
			Query q = getEntityManager().createQuery("select nf from NotaFiscal nf "
					+ "where nf.notaFiscalEntrada = :nota AND (nf.codigoRetorno = '100' OR nf.codigoRetorno = '150')");
			q.setParameter("nota", notaCompra);
			return q.getResultList();
		
		}catch(NoResultException e){
			log.info("Nenhuma NF-e encontrada para a nota de compra "+notaCompra.getId());
			log.debug(e);
			return Collections.emptyList();
		}
	}

	@Override
	public List<NotaFiscal> getNotasRetificacao(Date dataInicial, Date dataFinal, String status) {

		try {
			dataInicial = FormatterHelper.parseDate(FormatterHelper
					.format(dataInicial));
			dataFinal = FormatterHelper.parseDate(FormatterHelper
					.format(dataFinal));
		} catch (ParseException e) {
			log.error(e);
		}
		dataInicial = DateHelper.getDateWithoutTime(dataInicial);

		Calendar c = Calendar.getInstance();
		c.setTime(dataFinal);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);

		String complementoSql = "";
		if (status.equals("autorizadas")) {
			complementoSql = " and (n.codigoRetorno = '100' OR n.codigoRetorno = '150') ";
		} else if (status.equals("canceladas")) {
			// The "canceladas" fragment is balanced like the other fragments.
			complementoSql = " and (n.codigoRetorno = '101' OR n.codigoRetorno = '218') ";
		} else if (status.equals("inutilizadas")) {
			complementoSql = " and (n.codigoRetorno = '102' OR n.codigoRetorno = '206') ";
		} else if (status.equals("outros")) {
			complementoSql = " and ((n.codigoRetorno != '100' AND n.codigoRetorno != '150' AND n.codigoRetorno != '101' AND n.codigoRetorno != '218' AND n.codigoRetorno != '102' AND n.codigoRetorno != '206') OR  n.codigoRetorno IS NULL )";
		}

		dataFinal = c.getTime();

		// mesAnterior comes from the current clock, not from the date range. Run in January,
		// add(-1) moves it to December of the prior year, so anoAnterior is that prior year and
		// the month parameter is 11 + 1 = 12, because Calendar months count from 0.
		Calendar mesAnterior = Calendar.getInstance();
		mesAnterior.add(Calendar.MONTH, -1);

		// Keeps notes cancelled inside the widened range whose authorization or emission date
		// falls in the previous calendar month, with the status complement added in between.
		Query q = createQuery("select n from NotaFiscal n "
				+ "where (n.dataCancelamento between :di and :df) " +
				"and  n.empresa = :empresa  and n.notaFiscalId.ambiente = :ambiente "
				+ complementoSql
				+ "and ((extract(year from n.dataAutorizacao) = :anoAnterior and extract(MONTH from n.dataAutorizacao) = :mesAnterior ) "
				+ "or (extract(year from n.dataEmissao) = :anoAnterior and extract(MONTH from n.dataEmissao) = :mesAnterior )) "
				+ "order by n.dataEmissao DESC");

		q.setParameter("di", dataInicial).setParameter("df", dataFinal);
		q.setParameter("anoAnterior", mesAnterior.get(Calendar.YEAR));
		q.setParameter("mesAnterior", mesAnterior.get(Calendar.MONTH) + 1);
		q.setParameter("ambiente", PreferenciaHelper.getStringAmbienteNfe());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setHint("eclipselink.refresh", "True");
		skipCache(q);
		return q.getResultList();

	
	}

	@Override
	public List<NotaFiscal> getNotasFiscaisProduto(Date dataInicial, Date dataFinal, Long idProduto) {
		// Native query mapped back onto NotaFiscal. A note qualifies when its five key columns
		// appear among the item rows for the product; the dates are compared as passed, without
		// the end-of-day widening used elsewhere.
		Query q = getEntityManager()
				.createNativeQuery(

						"SELECT N.* "
								+ "from notafiscal.notafiscal N "
								+ " where (N.serie, N.numero, N.tipofaturamento, N.ambiente, N.empresaid) in (select serie, numero, tipofaturamento, ambiente, empresaid from notafiscal.itemnotafiscal where produto_id = ?produtoId) "
								+ " and N.empresa_id = ?empresa and N.ambiente = ?ambiente "
								+ " and (N.dataEmissao between ?di and ?df or N.dataAutorizacao between ?di and ?df) "
								+ "order by N.dataEmissao DESC", NotaFiscal.class);

		q.setParameter("produtoId", idProduto);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
		q.setParameter("ambiente", PreferenciaHelper.getStringAmbienteNfe());
		q.setParameter("di", dataInicial);
		q.setParameter("df", dataFinal);
		refreshCache(q);

		return q.getResultList();
	}

	@Override
	public List<NotaFiscal> findAllOptimized(Date dataInicial, Date dataFinal, String status, Long produtoId) {
		
		try {
			StringBuilder sbNativeQuery = new StringBuilder();
			// DISTINCT collapses the repeated rows the item join produces when a note has several
			// item lines for the same product.
			sbNativeQuery.append("SELECT DISTINCT ");
			sbNativeQuery.append("notafiscal.serie, ");
			sbNativeQuery.append("notafiscal.numero, ");
			sbNativeQuery.append("notafiscal.empresaid, ");
			sbNativeQuery.append("notafiscal.ambiente, ");
			sbNativeQuery.append("notafiscal.tipofaturamento, ");
			sbNativeQuery.append("clientefornecedor.nomefantasia, ");
			sbNativeQuery.append("notafiscal.dataemissao, ");
			sbNativeQuery.append("notafiscal.valortotalnota, ");
			sbNativeQuery.append("lotenfe.codigoretorno, ");
			sbNativeQuery.append("lotenfe.mensagemretorno, ");
			sbNativeQuery.append("notafiscal.codigoretorno, ");
			sbNativeQuery.append("notafiscal.mensagemretorno, ");
			sbNativeQuery.append("notafiscal.motivocancelamento, ");
			sbNativeQuery.append("notafiscal.motivoinutilizacao, ");
			sbNativeQuery.append("notafiscal.contabil, ");
			sbNativeQuery.append("clientefornecedor.cpfcnpj, ");
			sbNativeQuery.append("notafiscal.valortotal, ");
			sbNativeQuery.append("notafiscal.valordesconto, ");

			// sqlContas is a correlated subquery counting the non-cancelled contapagarreceber rows
			// whose five key columns equal the current note's. The second copy adds conditions
			// that contaBaixa_id, datapagamento, valorpago and contaagrupada_id are all set.
			String sqlContas = "SELECT COUNT(id) FROM contapagarreceber WHERE cancelada IS false" +
					" AND serie = notafiscal.serie" +
					" AND numero = notafiscal.numero" +
					" AND tipoFaturamento = notafiscal.tipofaturamento" +
					" AND ambiente = notafiscal.ambiente" +
					" AND empresaId = notafiscal.empresaId";
			// Callers read each row array by position: eighteen note, customer and batch columns,
			// then the total count and the restricted count as the nineteenth and twentieth
			// values.
			sbNativeQuery.append("("+sqlContas+"), ");
			sbNativeQuery.append("("+sqlContas.concat(" AND contaBaixa_id IS NOT NULL" +
					" AND datapagamento IS NOT NULL" +
					" AND valorpago IS NOT NULL" +
					" AND contaagrupada_id IS NOT NULL") + ")");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("FROM notafiscal.notafiscal ");
			sbNativeQuery.append("LEFT JOIN clientefornecedor ");
			sbNativeQuery.append("ON notafiscal.destinatario_id = clientefornecedor.id ");
			sbNativeQuery.append("LEFT JOIN notafiscal.lotenfe ");
			sbNativeQuery.append("ON notafiscal.lote_id = lotenfe.id ");

			// The item table is joined only when filtering by product, because the produto_id
			// condition below refers to itemnotafiscal.
			if (produtoId != null){ 
				sbNativeQuery.append("LEFT JOIN notafiscal.itemnotafiscal ");
				sbNativeQuery.append("ON notafiscal.serie = itemnotafiscal.serie ");
				sbNativeQuery.append("AND notafiscal.numero = itemnotafiscal.numero ");
				sbNativeQuery.append("AND notafiscal.tipofaturamento = itemnotafiscal.tipofaturamento "); 
				sbNativeQuery.append("AND notafiscal.ambiente = itemnotafiscal.ambiente "); 
				sbNativeQuery.append("AND notafiscal.empresaid = itemnotafiscal.empresaid "); 
			}

			sbNativeQuery.append("WHERE notafiscal.empresa_id = ?empresa ");
			sbNativeQuery.append("AND notafiscal.ambiente = ?ambiente ");

			// The ::date casts compare only the calendar day of emission and authorization, so the
			// time part of stored dates and of the bounds does not matter; if either bound is
			// null, no date filter is added.
			if(dataInicial != null && dataFinal != null)
				sbNativeQuery.append("AND (notafiscal.dataemissao::date between ?di and ?df or notafiscal.dataautorizacao::date between ?di and ?df ) ");

			if(status != null){
				if (status.equals("autorizadas")) {
					sbNativeQuery.append("AND notafiscal.codigoretorno in ('100', '150') ");
				} else if (status.equals("canceladas")) {
					sbNativeQuery.append("AND notafiscal.codigoretorno in ('101', '218') ");
				} else if (status.equals("inutilizadas")) {
					sbNativeQuery.append("AND notafiscal.codigoretorno in ('102', '206') ");
				} else if (status.equals("outros")) {
					sbNativeQuery.append("AND (notafiscal.codigoretorno not in ('100', '150', '101', '218', '102', '206') OR notafiscal.codigoretorno IS NULL) ");
				}
			}

			if(produtoId != null)
				sbNativeQuery.append("AND itemnotafiscal.produto_id = ?produtoId ");

			sbNativeQuery.append("ORDER BY notafiscal.dataemissao DESC ");

			// Retorno lista de Arrays ao invés da entidade Notafiscal
			Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString());

			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			q.setParameter("ambiente", PreferenciaHelper.getStringAmbienteNfe());
			q.setParameter("produtoId", produtoId);

			if (dataInicial != null && dataFinal != null)
				q.setParameter("di", dataInicial).setParameter("df", dataFinal);
			
			// Any exception while building or running the query is logged with its message and
			// turned into an empty list.
			return q.getResultList();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta de Notas Fiscais: "+e.getMessage(), e );
			return Lists.newArrayList();
		}
	}
	
	@Override
	public NotaFiscal find(String serie, String numero, String ambiente, String faturamento) {

		try{
			// The company is compared by id, and the string arguments are converted below to the
			// types of the id fields; setMaxResults(1) lets getSingleResult take one row.
			Query q = createQuery("select n from NotaFiscal n where n.empresa.id = :empresa "
					+ "and n.notaFiscalId.serie = :serie "
					+ "and n.notaFiscalId.numero = :numero "
					+ "and n.notaFiscalId.ambiente = :ambiente "
					+ "and n.notaFiscalId.tipoFaturamento = :faturamento");
			q.setMaxResults(1);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			// Integer.parseInt and Long.parseLong throw NumberFormatException for null or
			// non-numeric text, and only NoResultException is caught, so that exception reaches
			// the caller.
			q.setParameter("serie", Integer.parseInt(serie));
			q.setParameter("numero", Long.parseLong(numero));
			q.setParameter("ambiente", ambiente);
			q.setParameter("faturamento", Integer.parseInt(faturamento));
			return (NotaFiscal) q.getSingleResult();
		}catch(NoResultException e){
			log.info("Nenhuma NF-e encontrada para o série "+serie+", número "+numero);
			log.debug(e);
			return null;
		}
	}	

}
