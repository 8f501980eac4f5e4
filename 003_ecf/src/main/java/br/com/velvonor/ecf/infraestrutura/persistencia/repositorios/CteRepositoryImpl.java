/*
 * Stores, removes and queries CT-e records through a JPA entity manager inherited from
 * EclipselinkRepository. Most list and lookup queries are limited to the logged-in empresa from
 * EmpresaHelper and to an ambiente string, usually from AmbienteConhecimentoTransporteEnum. Status
 * names ("autorizadas", "canceladas", "inutilizadas", "outros") are turned into codigoRetorno
 * conditions that are appended to JPQL or native SQL. Date-range methods pass their bounds through
 * FormatterHelper and DateHelper before binding them. Queries that throw NoResultException give
 * null, and the native listing query gives an empty list on any error.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.cte.CteRepository;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.AmbienteConhecimentoTransporteEnum;

import com.google.common.collect.Lists;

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

import org.apache.commons.lang3.StringUtils;

/**
 * getEntityManager, createQuery, skipCache, refreshCache and log are all used here but defined in
 * EclipselinkRepository; each query method decides for itself whether to call skipCache.
 */
public class CteRepositoryImpl  extends EclipselinkRepository implements CteRepository {

	@Override
	@Transactional(log=true)
	public void saveOrUpdate(Cte modelo) {
		
		// A null id means a new entity, which is persisted; otherwise merge copies its state onto
		// a managed instance, and the instance merge returns is not kept.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}


	@Override
	@Transactional
	public void delete(Cte modelo) {
		// Under JPA, remove accepts only a managed instance, so a detached Cte must be reattached
		// (for example by find) before this call.
		getEntityManager().remove(modelo);
	}


	@Override
	public Cte find(Long id) {
		try {
			// Unlike most lookups here this one does not filter by empresa or ambiente, so any
			// CT-e id can be loaded; exceptions other than NoResultException, such as
			// NonUniqueResultException, propagate to the caller.
			Query q = getEntityManager().createQuery(
					"select c from Cte c where c.id = :id");

			q.setParameter("id", id);
			skipCache(q);

			return (Cte) q.getSingleResult();

		} catch (NoResultException e) {
			log.info("Nenhum CT-e encontrado para o id " + id);
			log.debug(e);
		}
		return null;
	}


	@Override
	public Cte getCte(Long numero, String ambiente) {
		try {
			// setMaxResults(1) keeps only the newest row under the ORDER BY when more than one
			// row matches. Only the no-result case is turned into null.
			Query q = createQuery("select c from Cte c where c.numero = :numero and c.ambiente = :ambiente and c.empresa = :empresa order by c.dataEmissao DESC");
			q.setMaxResults(1);
			q.setParameter("numero", numero);
			q.setParameter("ambiente", ambiente);
			
			// The ambiente is passed in by the caller, but the empresa always comes from the
			// logged-in session, so the same numero under another empresa is never returned.
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			return (Cte) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhum CT-e encontrado com o número " + numero + " para o ambiente " + ambiente);
			log.debug(e);
		}
		return null;
	}
	
	@Override
	public Cte getCte(Long id) {
		try {
			// Unlike find, this goes through the inherited createQuery and does not call
			// skipCache; the ORDER BY only matters if more than one row shares the id.
			Query q = createQuery("select c from Cte c where c.id = :id order by c.dataEmissao DESC");
			q.setParameter("id", id);
			
			return (Cte) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhum CT-e encontrado para o ID " + id);
			log.debug(e);
		}
		return null;
	}


	@Override
	public List<Cte> findAll() {
		// The newest numero comes first; the ambiente is read from
		// AmbienteConhecimentoTransporteEnum rather than passed in.
		Query q = getEntityManager().createQuery(
				"select c from Cte c where c.empresa = :empresa and c.ambiente = :ambiente order by c.numero desc");
		
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setParameter("ambiente", AmbienteConhecimentoTransporteEnum.getStringAmbiente());
		
		return q.getResultList();
	}
	
	/**
	 * The native query has no result class, so each element is really an Object[] whose positions
	 * follow the SELECT list below, despite the List<Cte> type; callers read columns by index, so
	 * adding, removing or reordering a column shifts every later index.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Cte> findAllOptimized(Date dataInicial, Date dataFinal, String status) {
		try{
			StringBuilder sbNativeQuery = new StringBuilder();
			
			sbNativeQuery.append("SELECT");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("cte.id, ");
			sbNativeQuery.append("cte.numero, ");
			sbNativeQuery.append("cte.dataemissao, ");
			sbNativeQuery.append("cte.tipotomador, ");
			sbNativeQuery.append("cte.tipocte, ");
			sbNativeQuery.append("cte.remetente_id, ");
			sbNativeQuery.append("remetente.nomefantasia, ");
			sbNativeQuery.append("destinatario.nomefantasia, ");
			sbNativeQuery.append("cte.valorprestacaoservico, ");
			sbNativeQuery.append("cte.produtopredominante, ");
			sbNativeQuery.append("cte.codigoretorno, ");
			sbNativeQuery.append("cte.mensagemretorno, ");
			// The pair is joined only when both code and message are non-empty, e.g. code 'A' and
			// message 'B' give 'A - B'; a NULL in either makes the comparison unknown, so the ELSE
			// '' branch is taken.
			sbNativeQuery.append("CASE WHEN cte.codigoretorno <> '' AND cte.mensagemretorno <> '' ");
			sbNativeQuery.append("THEN cte.codigoretorno || ' - ' || cte.mensagemretorno ");
			sbNativeQuery.append("ELSE '' ");
			sbNativeQuery.append("END AS codigoMensagemRetorno, ");
			sbNativeQuery.append("lote.codigoretorno, ");
			sbNativeQuery.append("lote.mensagemretorno, ");
			sbNativeQuery.append("CASE WHEN lote.codigoretorno <> '' AND lote.mensagemretorno <> '' ");
			sbNativeQuery.append("THEN lote.codigoretorno || ' - ' || lote.mensagemretorno ");
			sbNativeQuery.append("ELSE '' ");
			sbNativeQuery.append("END AS loteCodigoMensagemRetorno, ");
			sbNativeQuery.append("cte.ambiente, ");
			sbNativeQuery.append("cte.razaoSocialDestinatario, ");
			sbNativeQuery.append("cte.razaoSocialRemetente, ");
			sbNativeQuery.append("cte.tipocte, ");
			sbNativeQuery.append("cte.outrasInfCarga, ");
			sbNativeQuery.append("cte.motivoCancelamento, ");
			sbNativeQuery.append("cte.motivoInutilizacao, ");
			sbNativeQuery.append("cfop.codigo, ");
			sbNativeQuery.append("cfop.descricao, ");
			sbNativeQuery.append("cte.valorCarga ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("FROM");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("cte.cte ");
			sbNativeQuery.append("LEFT JOIN clienteFornecedor remetente ON remetente.id = cte.remetente_id ");
			sbNativeQuery.append("LEFT JOIN clienteFornecedor destinatario ON destinatario.id = cte.destinatario_id ");
			// LEFT JOINs keep CT-e rows that have no remetente, destinatario, lote or cfop,
			// leaving those columns NULL instead of dropping the row.
			sbNativeQuery.append("LEFT JOIN cte.loteCte lote ON lote.id = cte.lote_id ");
			sbNativeQuery.append("LEFT JOIN cfop ON cfop.id = cte.cfop_id ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("WHERE");
			sbNativeQuery.append(" ");
			// ?empresa and ?ambiente are named parameters, bound after the SQL text is finished.
			sbNativeQuery.append("cte.empresa_id = ?empresa ");
			sbNativeQuery.append("AND cte.ambiente = ?ambiente ");
			sbNativeQuery.append(" ");
			

			// The range applies only when both dates are given; a row matches if either its
			// emission or its authorization date lies inside, and ?di and ?df are each used twice.
			if (dataInicial != null && dataFinal != null) {
				sbNativeQuery.append(" AND (cte.dataemissao between ?di and ?df or cte.dataAutorizacao between ?di and ?df) ");
			} 
			
			// A blank or unrecognised status adds no condition, so every status is listed.
			// "outros" needs the explicit IS NULL because != against a NULL codigoRetorno is
			// unknown in SQL and would otherwise drop those rows.
			if (StringUtils.isNotBlank(status)) {
				if (status.equals("autorizadas")) {
					sbNativeQuery.append("AND (cte.codigoRetorno = '100' OR cte.codigoRetorno = '150') ");
				} else if (status.equals("canceladas")) {
					sbNativeQuery.append("AND (cte.codigoRetorno = '101' OR cte.codigoRetorno = '218') ");
				} else if (status.equals("inutilizadas")) {
					sbNativeQuery.append("AND (cte.codigoRetorno = '102' OR cte.codigoRetorno = '206') ");
				
				} else if (status.equals("outros")) {
					sbNativeQuery.append("AND ((cte.codigoRetorno != '100' AND cte.codigoRetorno != '150' AND cte.codigoRetorno != '101' AND ");
					sbNativeQuery.append("cte.codigoRetorno != '218' AND cte.codigoRetorno != '102' AND cte.codigoRetorno != '206' ) OR cte.codigoRetorno IS NULL) ");
				}
			}
			sbNativeQuery.append(" ");
			sbNativeQuery.append("ORDER BY");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("cte.dataemissao DESC");
			
			Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString());
			
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			q.setParameter("ambiente", AmbienteConhecimentoTransporteEnum.getStringAmbiente());
			
			// The condition at 175 is checked again so parameters are bound only when their
			// placeholders were appended; reassigning the locals does not change the caller's
			// variables.
			if (dataInicial != null && dataFinal != null) {
				dataInicial = DateHelper.zerarHoras(dataInicial);
				dataFinal = DateHelper.ultimaHoras(dataFinal);
				
				q.setParameter("di", dataInicial).setParameter("df", dataFinal);
			}
			
			return q.getResultList();
		
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar os conhecimentos de transporte : " + e.getMessage(), e);
			return Lists.newArrayList();
		}
	}

	
	@Override
	public List<Cte> getCteAutorizados() {
		// Only code '100' is matched here, while the "autorizadas" filter in the status queries
		// also accepts '150'.
		Query q = createQuery("select c from Cte c where c.codigoRetorno = '100' and c.empresa = :empresa and c.ambiente = :ambiente order by c.dataEmissao DESC");
		q.setParameter("ambiente", AmbienteConhecimentoTransporteEnum.getStringAmbiente());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		skipCache(q);
		return q.getResultList();
	}
	
	
	@Override
	public List<Cte> getCteAutorizadosControleViagen() {
		// The left join with "d is null" keeps only authorized CT-es that no DocumentoViagem
		// references.
		Query q = createQuery("select c from Cte c left join DocumentoViagem d on c = d.cte where c.codigoRetorno = '100' and c.empresa = :empresa and c.ambiente = :ambiente and d is null order by c.dataEmissao DESC");
		q.setParameter("ambiente", AmbienteConhecimentoTransporteEnum.getStringAmbiente());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		skipCache(q);
		return q.getResultList();
	}
	
	@Override
	public List<Cte> getCtesCancelaveis() {
		// The window runs from 168 hours before the call up to the moment the query is built, on
		// dataAutorizacao; a call at 10:00 includes authorizations from 10:00 seven days earlier.
		Calendar dataCanc = Calendar.getInstance();
		dataCanc.add(Calendar.HOUR, -168); //horas em 1 semana
		Date dataInicial = dataCanc.getTime();
		
		Query q = createQuery("select c from Cte c where c.dataAutorizacao between :di and :df and c.codigoRetorno = '100' and c.empresa = :empresa and c.ambiente = :ambiente order by c.dataEmissao DESC");
		q.setParameter("di", dataInicial).setParameter("df", new Date());
		q.setParameter("ambiente", AmbienteConhecimentoTransporteEnum.getStringAmbiente());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		skipCache(q);
		return q.getResultList();

	}
	
	@Override
	public List<Cte> getCtesInutilizaveis() {
		
		// CT-es whose code is in this list are excluded; a null code is always included.
		List<String> statusInvalidos = Arrays.asList("100", "101", "102", "110", "204", "206", "218");
		CriteriaBuilder builder = getEntityManager().getCriteriaBuilder();
		CriteriaQuery<Cte> q = builder.createQuery(Cte.class);
		Root<Cte> from = q.from(Cte.class);

		q.select(from);
		Predicate filtroEmpresa = builder.equal(from.get("empresa"), EmpresaHelper.getEmpresaLogada());
		// The isNotNull branch keeps NOT IN from being evaluated against NULL, where it would be
		// unknown; null codes are admitted by the first branch instead.
		Predicate filtroCodRetorno = builder.or(
			    builder.and(from.get("codigoRetorno").isNull()),
			    builder.and(from.get("codigoRetorno").isNotNull(), from.get("codigoRetorno").in(statusInvalidos).not())
			);
		Predicate filtroAmbiente = builder.equal(from.get("ambiente"), AmbienteConhecimentoTransporteEnum.getStringAmbiente());
		
		q.where(filtroEmpresa, filtroCodRetorno, filtroAmbiente);
		q.orderBy(builder.desc(from.get("dataEmissao")));

		TypedQuery<Cte> createQuery = getEntityManager().createQuery(q);
		skipCache(createQuery);
		return createQuery.getResultList();

	}
	
	@Override
	public List<Cte> findCteInutilizaveisPeriodo(Date dataInicial, Date dataFinal) {
		
		try {
			if (dataInicial != null) {
				// Only dataInicial goes through the FormatterHelper round trip before DateHelper;
				// if parsing fails the error is logged and the dates keep whatever values they had
				// reached.
				dataInicial = FormatterHelper.parseDate(FormatterHelper.format(dataInicial));
				dataInicial = DateHelper.zerarHoras(dataInicial);
			}
			if (dataFinal != null) {
				dataFinal = DateHelper.ultimaHoras(dataFinal);
			}
		} catch (ParseException e) {
			log.error(e);
		}
		
		StringBuilder sbSql = new StringBuilder();
		// When both dates are null, an always-true condition follows "where", so the next clause
		// can begin with "and".
		sbSql.append("select c from Cte c where ");
		
		// Each of the four branches appends only the placeholders it uses, and the binding at
		// 319–324 tests the same nulls, so no parameter is set without a placeholder.
		if (dataInicial != null && dataFinal != null) {
			sbSql.append(" (c.dataEmissao between :di and :df or c.dataAutorizacao between :di and :df) ");
		} else if (dataInicial != null) {
			sbSql.append(" (c.dataEmissao >= :di or c.dataAutorizacao >= :di) ");
		} else if (dataFinal != null) {
			sbSql.append(" (c.dataEmissao <= :df or c.dataAutorizacao <= :df) ");
		} else {
			sbSql.append(" 1 = 1 ");
		}
		
		// The list's toString is reshaped into a quoted SQL list: "[100, 150]" becomes "'100,
		// 150'", then "'100',' 150'", then "'100','150'" once spaces are removed; any space inside
		// a value is removed as well.
		sbSql.append(" and (c.codigoRetorno is null or c.codigoRetorno not in ("
				+ CodigoRetornoHelper.statusValidos().toString().replace("[", "\'").replace("]", "\'").replace(",", "\',\'").replace(" ", "")
				+ "))");
		
		
		sbSql.append(" and c.empresa = :empresa ");
		sbSql.append(" and c.ambiente = :ambiente ");
		sbSql.append(" order by c.dataEmissao");
		
		try {
			TypedQuery<Cte> q = getEntityManager().createQuery(sbSql.toString(), Cte.class);
			
			if (dataInicial != null) {
				q.setParameter("di", dataInicial);
			}
			if (dataFinal != null) {
				q.setParameter("df", dataFinal);
			}
			
			q.setParameter("ambiente", AmbienteConhecimentoTransporteEnum.getStringAmbiente());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			
			// This method calls refreshCache where the other queries call skipCache.
			refreshCache(q);
			
			return q.getResultList();
			
		} catch (NoResultException e) {
			log.info("Não existem conhecimentos de transporte possíveis de inutilização no perído informado");
			log.debug(e);
			return Collections.emptyList();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar os conhecimentos de transporte inutilziaveis", e);
			return Collections.emptyList();
		}
	}

	@Override
	public Cte getUltimaCte(Integer serie, String ambiente) {
		try {
			
			// A null serie is bound as 0, which makes "?serie = 0" true and matches every serie;
			// rows (serie 1, numero 50) and (serie 2, numero 3) then give (2, 3), while serie 1
			// gives (1, 50). Passing 0 explicitly behaves the same as null.
			Query q = getEntityManager().createNativeQuery("select c.* from cte.cte c where c.empresa_id = ?emp and c.ambiente = ?ambiente and (?serie = 0 or c.serie = ?serie) order by c.serie DESC, c.numero DESC limit 1", Cte.class);
			q.setParameter("emp", EmpresaHelper.getEmpresaLogada().getId());
			q.setParameter("ambiente", ambiente);
			
			q.setParameter("serie", serie == null ? 0 : serie);
			
			q.setMaxResults(1);
			
			skipCache(q);
			
			return (Cte) q.getSingleResult();
			
		} catch (NoResultException e) {
			log.info("Não foi possível localizar o ultimo CT-e emitido para a série " + serie );
			log.debug(e);
		}
		return null;
	}

	@Override
	public List<Cte> getCtesPeriodo(Date dataInicial, Date dataFinal) {
		
		try {
			// Both dates go through the FormatterHelper round trip and then DateHelper; on
			// ParseException the error is only logged and processing continues.
			dataInicial = FormatterHelper.parseDate(FormatterHelper.format(dataInicial));
			dataFinal = FormatterHelper.parseDate(FormatterHelper.format(dataFinal));
		} catch (ParseException e) {
			log.error(e);
		}
		
		dataInicial = DateHelper.zerarHoras(dataInicial);
		dataFinal = DateHelper.ultimaHoras(dataFinal);
		

		Query q = createQuery("select c from Cte c where (c.dataEmissao between :di and :df or c.dataAutorizacao between :di and :df) and c.empresa = :empresa and c.ambiente = :ambiente order by c.dataEmissao DESC");
		q.setParameter("di", dataInicial);
		q.setParameter("df", dataFinal);
		q.setParameter("ambiente", AmbienteConhecimentoTransporteEnum.getStringAmbiente());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		// The eclipselink.refresh hint asks EclipseLink to refresh the returned entities from the
		// database rows, and skipCache is applied as well.
		q.setHint("eclipselink.refresh", "True");
		skipCache(q);
		
	return	q.getResultList();
	}
	
	@Override
	public List<Cte> getCtesPeriodoStatus(Date dataInicial, Date dataFinal,String status) {
		
		try {
			dataInicial = FormatterHelper.parseDate(FormatterHelper.format(dataInicial));
			dataFinal = FormatterHelper.parseDate(FormatterHelper.format(dataFinal));
		} catch (ParseException e) {
			log.error(e);
		}
		
		dataInicial = DateHelper.zerarHoras(dataInicial);
		dataFinal = DateHelper.ultimaHoras(dataFinal);
		
		
		// status must not be null, because status.equals would throw; a value outside the four
		// names leaves complementoSql empty, so no status filter is applied.
		String complementoSql = "";
		
		if (status.equals("autorizadas")) {
			complementoSql = " and (c.codigoRetorno = '100' OR c.codigoRetorno = '150') ";
		} else if (status.equals("canceladas")) {
			complementoSql = " and (c.codigoRetorno = '101' OR c.codigoRetorno = '218') ";
		} else if (status.equals("inutilizadas")) {
			complementoSql = " and (c.codigoRetorno = '102' OR c.codigoRetorno = '206') ";
		
		} else if (status.equals("outros")) {
			complementoSql = " and ((c.codigoRetorno != '100' AND c.codigoRetorno != '150' AND c.codigoRetorno != '101' "
					+ "AND c.codigoRetorno != '218' AND c.codigoRetorno != '102' AND c.codigoRetorno != '206') OR  c.codigoRetorno IS NULL )";
		} 
		

		Query q = createQuery("select c from Cte c where (c.dataEmissao between :di and :df or c.dataAutorizacao between :di and :df) and c.empresa = :empresa and c.ambiente = :ambiente "+
		complementoSql+ "order by c.dataEmissao DESC");
		q.setParameter("di", dataInicial).setParameter("df", dataFinal);
		// The ambiente here comes from PreferenciaHelper.getStringAmbienteNfe, not from
		// AmbienteConhecimentoTransporteEnum as in the other queries.
		q.setParameter("ambiente", PreferenciaHelper.getStringAmbienteNfe());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setHint("eclipselink.refresh", "True");
		skipCache(q);
		
	return	q.getResultList();
	}

	@Override
	public List<String> getMensagensRetorno() {
		// The distinct list covers every row in cte.cte whose code is not null, with no empresa or
		// ambiente filter, and each entry is the code and message joined by ' - '.
		Query q=  getEntityManager().createNativeQuery("select distinct cte.codigoretorno || ' - ' || cte.mensagemretorno from cte.cte cte where cte.codigoretorno is not null");
		
		return q.getResultList();
		
	}
	
	@Override
	public List<Cte> getCtesPeriodoStatusRetificacao(Date dataInicial, Date dataFinal,String status) {
		
		try {
			dataInicial = FormatterHelper.parseDate(FormatterHelper.format(dataInicial));
			dataFinal = FormatterHelper.parseDate(FormatterHelper.format(dataFinal));
		} catch (ParseException e) {
			log.error(e);
		}
		
		dataInicial = DateHelper.zerarHoras(dataInicial);
		dataFinal = DateHelper.ultimaHoras(dataFinal);
		
		
		// The status mapping is the same as in getCtesPeriodoStatus: a null status throws and an
		// unknown one adds no condition.
		String complementoSql = "";
		
		if (status.equals("autorizadas")) {
			complementoSql = " and (c.codigoRetorno = '100' OR c.codigoRetorno = '150') ";
		} else if (status.equals("canceladas")) {
			complementoSql = " and (c.codigoRetorno = '101' OR c.codigoRetorno = '218') ";
		} else if (status.equals("inutilizadas")) {
			complementoSql = " and (c.codigoRetorno = '102' OR c.codigoRetorno = '206') ";
		
		} else if (status.equals("outros")) {
			complementoSql = " and ((c.codigoRetorno != '100' AND c.codigoRetorno != '150' AND c.codigoRetorno != '101' "
					+ "AND c.codigoRetorno != '218' AND c.codigoRetorno != '102' AND c.codigoRetorno != '206') OR  c.codigoRetorno IS NULL )";
		} 
		

		// In addition to the cancellation-date range, the row's authorization or emission date
		// must fall in the month before the current date. This query has
		// no ambiente filter.
		Calendar mesAnterior = Calendar.getInstance();
		// Subtracting one month from now rolls the year back when needed: a call made in January
		// gives December of the previous year.
		mesAnterior.add(Calendar.MONTH, -1);
		Query q = createQuery("select c from Cte c where ((c.dataCancelamento between :di and :df) and  c.empresa = :empresa "+
		complementoSql+"and ((extract(year from c.dataAutorizacao) = :ano and extract(MONTH from c.dataAutorizacao)"
				+ " =  :mes ) or (extract(year from c.dataEmissao) = :ano and "
				+ "extract(MONTH from c.dataEmissao) =  :mes ))) "			
		+ "order by c.dataEmissao DESC");
		q.setParameter("di", dataInicial).setParameter("df", dataFinal);
		q.setParameter("ano", mesAnterior.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so the +1 gives 1–12, the range that extract(MONTH)
		// produces.
		q.setParameter("mes", mesAnterior.get(Calendar.MONTH) + 1);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setHint("eclipselink.refresh", "True");
		skipCache(q);
		
	return	q.getResultList();
	}
	
	@Override
	public List<Cte> getCtesCancelaveisExtemporaneo() {

		// Both '100' and '150' count as authorized here, and unlike getCtesCancelaveis there is no
		// time window, so every authorized CT-e of the empresa and ambiente is listed, highest
		// numero first.
		Query q = getEntityManager().createQuery(
				"select c from Cte c where c.empresa = :empresa and c.ambiente = :ambiente and (c.codigoRetorno = '100' OR c.codigoRetorno = '150') order by c.numero desc");
		
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setParameter("ambiente", AmbienteConhecimentoTransporteEnum.getStringAmbiente());
		return q.getResultList();
	}
}
