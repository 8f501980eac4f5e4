/*
 * Stores and queries consumer invoice entities (NotaFiscalConsumidor) through the JPA
 * EntityManager from EclipselinkRepository. Almost every query is limited to the company from
 * EmpresaHelper.getEmpresaLogada(), and most also to the environment string from
 * PreferenciaHelper. The JPQL queries bind the company entity; the native SQL queries bind its id
 * and use EclipseLink's ?name markers. Several methods build their WHERE clause piece by piece
 * from optional arguments and then bind only the parameters they added, so the building step and
 * the binding step must stay in step. Return-code literals group notes into the status buckets
 * named by callers.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ConsignacaoDevolucao;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidorRepository;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.ParseException;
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

public class NotaFiscalConsumidorRepositoryImpl extends EclipselinkRepository implements NotaFiscalConsumidorRepository {

	/**
	 * Chooses the JPA operation from the id: a null id means a new entity, which is persisted; any
	 * other id is merged. merge returns a managed copy that is discarded here, so after a merge
	 * the caller still holds its own unmanaged instance.
	 */
	@Override
	@Transactional(log=true)
	public void saveOrUpdate(NotaFiscalConsumidor modelo) {
		if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
        	getEntityManager().persist(modelo);
        }
	}

	/**
	 * EntityManager.remove accepts only a managed entity and throws IllegalArgumentException for a
	 * detached one, so the caller should pass an instance loaded in the current persistence
	 * context.
	 */
	@Override
	@Transactional
	public void delete(NotaFiscalConsumidor modelo) {
		getEntityManager().remove(modelo);
	}

	/**
	 * Plain primary-key lookup with no company or environment filter; it returns null when no row
	 * has the id.
	 */
	@Override
	public NotaFiscalConsumidor find(Long id) {
		return getEntityManager().find(NotaFiscalConsumidor.class, id);
	}

	/**
	 * Returns every note of the current company across all environments, newest emission first,
	 * and applies addCacheAll to the query.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<NotaFiscalConsumidor> findAll() {
		String consulta = "select n " +
                "from NotaFiscalConsumidor n " +
                "where n.empresa = :empresa " +
                "order by n.dataEmissao DESC";
		Query q = createQuery(consulta);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		addCacheAll(q);
		return q.getResultList();
	}

	/**
	 * Builds a native SQL listing with optional status, period and product filters, binds the
	 * parameters for the filters that were added, and returns the raw result rows. Any exception
	 * is logged and turned into an empty list, so a failed query looks the same as no matches.
	 */
	@Override
	public List<NotaFiscalConsumidor> findAllOptimized(Date dataInicial, Date dataFinal, String status, Long idProduto) {
		try {
			StringBuilder sbNativeQuery = new StringBuilder();
            sbNativeQuery.append("SELECT ");
            sbNativeQuery.append("nfc.id,");
            sbNativeQuery.append("nfc.serie,");
            sbNativeQuery.append("nfc.numero,");
            sbNativeQuery.append("nfc.dataemissao,");
            sbNativeQuery.append("nfc.valortotalnota,");
            sbNativeQuery.append("clifor.nomefantasia,");
            sbNativeQuery.append("clifor.cpfcnpj,");
            sbNativeQuery.append("nfc.tipoemissao,");
            sbNativeQuery.append("nfc.codigoretorno,");
            sbNativeQuery.append("nfc.mensagemretorno,");
            // The combined column is filled only when both parts are non-empty. For example, code
            // 100 with message X gives "100 - X". An empty string or a NULL in either part makes
            // the test false or unknown, so the ELSE '' branch is taken.
            sbNativeQuery.append("CASE WHEN nfc.codigoretorno <> '' AND nfc.mensagemretorno <> '' ");
            sbNativeQuery.append("THEN nfc.codigoretorno || ' - ' || nfc.mensagemretorno ");
            sbNativeQuery.append("ELSE '' ");
            sbNativeQuery.append("END AS codigoMensagemRetorno,");
            sbNativeQuery.append("lote.codigoretorno,");
            sbNativeQuery.append("lote.mensagemretorno,");
            sbNativeQuery.append("CASE WHEN lote.codigoretorno <> '' AND lote.mensagemretorno <> '' ");
            sbNativeQuery.append("THEN lote.codigoretorno || ' - ' || lote.mensagemretorno ");
            sbNativeQuery.append("ELSE '' ");
            sbNativeQuery.append("END AS fp_lote_codigoMensagemRetorno,");
            sbNativeQuery.append("funcionario.id,");
            sbNativeQuery.append("funcionario.nome,");
            // Same pattern for the seller: id 7 with name Ana gives "7 | Ana". With no joined
            // employee, the id is NULL and the column is ''.
            sbNativeQuery.append("CASE WHEN funcionario.id IS NOT NULL AND funcionario.nome <> '' ");
            sbNativeQuery.append("THEN funcionario.id || ' | ' || funcionario.nome ");
            sbNativeQuery.append("ELSE '' ");
            sbNativeQuery.append("END AS funcionario_codigoNome,");
            sbNativeQuery.append("nfc.contabil,");
            sbNativeQuery.append("nfc.tipofaturamento,");
            sbNativeQuery.append("nfc.numerochaveacesso, ");
            sbNativeQuery.append("nfc.motivocancelamento, ");
            sbNativeQuery.append("nfc.motivoinutilizacao, ");
            sbNativeQuery.append("nfc.valortotal, ");
            sbNativeQuery.append("nfc.valordesconto, ");
            sbNativeQuery.append("nfc.cpfdestinatario, ");
            sbNativeQuery.append("nfc.nomedestinatario ");
            sbNativeQuery.append("FROM ");
            sbNativeQuery.append("notafiscal.notafiscalconsumidor nfc ");
            // LEFT JOINs keep notes that have no recipient, batch or seller; the columns of the
            // missing side come back as NULL.
            sbNativeQuery.append("LEFT JOIN clientefornecedor clifor ON clifor.id = nfc.destinatario_id ");
            sbNativeQuery.append("LEFT JOIN notafiscal.loteNfce lote ON lote.id = nfc.lote_id ");
            sbNativeQuery.append("LEFT JOIN funcionario ON funcionario.id = nfc.vendedorfuncionario_id ");
            sbNativeQuery.append("WHERE ");
            sbNativeQuery.append("nfc.empresa_id = ?empresa ");
            sbNativeQuery.append("AND nfc.ambiente = ?ambiente ");

            // A blank status, or a status string not listed here, adds no filter and returns every
            // status. "contigenciaOffline" tests the emission type instead of the return code.
            if (StringUtils.isNotBlank(status)) {
                if (status.equals("autorizadas")) {
                	sbNativeQuery.append("AND (nfc.codigoRetorno = '100' OR nfc.codigoRetorno = '150') ");
                } else if (status.equals("canceladas")) {
                	sbNativeQuery.append("AND (nfc.codigoRetorno = '101' OR nfc.codigoRetorno = '218') ");
                } else if (status.equals("inutilizadas")) {
                	sbNativeQuery.append("AND (nfc.codigoRetorno = '102' OR nfc.codigoRetorno = '206') ");
                } else if (status.equals("contigenciaOffline")) {
                	sbNativeQuery.append("AND (nfc.tipoEmissao = '9') ");
                } else if (status.equals("outros")) {
                	// The explicit IS NULL branch is needed because a comparison with NULL is
                	// unknown in SQL, so without it notes with no return code would drop out of
                	// "outros".
                	sbNativeQuery.append("AND (");
                	sbNativeQuery.append("(nfc.codigoRetorno != '100' AND nfc.codigoRetorno != '150' AND ");
                	sbNativeQuery.append("nfc.codigoRetorno != '101' AND nfc.codigoRetorno != '218' AND ");
                	sbNativeQuery.append("nfc.codigoRetorno != '102' AND nfc.codigoRetorno != '206') ");
                	sbNativeQuery.append("OR nfc.codigoRetorno IS NULL) ");
                }
            }
            // The period filter applies only when both ends are given; a single date is ignored. A
            // note matches if either its emission date or its authorization date falls in the
            // range.
            if (dataInicial != null && dataFinal != null) {
            	sbNativeQuery.append(" AND (nfc.dataEmissao between ?di and ?df or nfc.dataautorizacao between ?di and ?df) ");
            }
            
            // Product filtering uses a subquery on the item table, so a note with several items
            // for the same product still appears only once.
            if (idProduto != null) {
            	sbNativeQuery.append(" AND nfc.id IN (");
            	sbNativeQuery.append("SELECT infc.notafiscalconsumidor_id FROM notafiscal.itemnotafiscalconsumidor infc ");
            	sbNativeQuery.append("WHERE infc.produto_id = ?produtoId) ");
            }
            sbNativeQuery.append("ORDER BY ");
            sbNativeQuery.append("nfc.serie DESC,");
            sbNativeQuery.append("nfc.numero DESC ");

            // The parameters are bound after the SQL text is complete, and each optional parameter
            // below is guarded by the same condition that added its marker. Otherwise a marker
            // would be left unbound or a binding would have no marker.
            Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString());
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
            q.setParameter("ambiente", PreferenciaHelper.getStringAmbienteNfc());
            // The dates are changed with the DateHelper calls only now, just before binding; the
            // SQL text built above does not depend on their values.
            if (dataInicial != null && dataFinal != null) {
            	dataInicial = DateHelper.zerarHoras(dataInicial);
            	dataFinal = DateHelper.ultimaHoras(dataFinal);
            	q.setParameter("di", dataInicial).setParameter("df", dataFinal);
            }
            
            if (idProduto != null) {
            	q.setParameter("produtoId", idProduto);
            }
            
            return q.getResultList();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar as notas fiscais de consumidor: " + e.getMessage(), e);
			return Lists.newArrayList();
		}
	}
	
	/**
	 * Lists authorized notes (codes 100 or 150) of the current company and environment whose
	 * authorization time lies in the last 30 minutes. For example, a call at 14:00 covers 13:30 to
	 * 14:00, with both ends included by BETWEEN.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<NotaFiscalConsumidor> getNotasFiscaisCancelaveis() {
		
		// Both window ends come from the clock at call time: dataInicial is now minus 30 minutes,
		// and the upper bound bound below is a fresh new Date().
		Calendar calendarLimite = Calendar.getInstance();
		calendarLimite.add(Calendar.MINUTE, -30);
		Date dataInicial = calendarLimite.getTime();
		
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT n FROM NotaFiscalConsumidor n WHERE ");
        sbQuery.append("n.dataAutorizacao BETWEEN :di AND :df AND (n.codigoRetorno = '100' OR n.codigoRetorno = '150') ");
        sbQuery.append("AND n.empresa = :empresa ");
        sbQuery.append("AND n.ambiente = :ambiente ");
        sbQuery.append("ORDER BY n.dataEmissao DESC");
        
        Query q = createQuery(sbQuery.toString());
        q.setParameter("di", dataInicial).setParameter("df", new Date());
        q.setParameter("ambiente", PreferenciaHelper.getStringAmbienteNfc());
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        skipCache(q);
        return q.getResultList();
	}

	/**
	 * Lists authorized notes with emission type '1' whose authorization time lies between 168
	 * hours (seven days) ago and 30 minutes ago. A call at 14:00 covers 14:00 seven days earlier
	 * up to 13:30 today. The upper bound is the same instant at which getNotasFiscaisCancelaveis
	 * starts its window, and BETWEEN includes both ends.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<NotaFiscalConsumidor> getNotasFiscaisCancelaveisComSubstituicao() {
		
		Calendar calendarLimite = Calendar.getInstance();
		// Calendar.HOUR added as a negative amount moves the instant back by that many hours, so
		// -168 crosses day and month boundaries as needed.
		calendarLimite.add(Calendar.HOUR, -168);
		Date dataIncial = calendarLimite.getTime();
		
		Calendar calendarLimiteFinal = Calendar.getInstance();
		calendarLimiteFinal.add(Calendar.MINUTE, -30);
		Date dataFinal = calendarLimiteFinal.getTime();
		
		
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT n FROM NotaFiscalConsumidor n WHERE ");
        sbQuery.append("n.dataAutorizacao BETWEEN :di AND :df AND (n.codigoRetorno = '100' OR n.codigoRetorno = '150') ");
        sbQuery.append("AND n.tipoEmissao = '1' ");
        sbQuery.append("AND n.empresa = :empresa ");
        sbQuery.append("AND n.ambiente = :ambiente ");
        sbQuery.append("ORDER BY n.dataEmissao DESC");
        
        Query q = createQuery(sbQuery.toString());
        q.setParameter("di", dataIncial).setParameter("df", dataFinal);
        q.setParameter("ambiente", PreferenciaHelper.getStringAmbienteNfc());
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        skipCache(q);
        return q.getResultList();
	}

	/**
	 * Looks for authorized offline-contingency notes (emission type '9') authorized from
	 * emissaoNota up to two hours later. valorTotal and destinatario narrow the match only when
	 * they are non-null. emissaoNota must be non-null because Calendar.setTime dereferences it.
	 * For example, emissaoNota at 10:15 gives a window of 10:15 to 12:15.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<NotaFiscalConsumidor> getNotasFiscaisCancelaveisSubstituta(Date emissaoNota, BigDecimal valorTotal, ClienteFornecedor destinatario) {
		
		Calendar calendarLimite = Calendar.getInstance();
		calendarLimite.setTime(emissaoNota);
		calendarLimite.add(Calendar.HOUR, 2);
		Date dataFinal = calendarLimite.getTime();
		
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT n FROM NotaFiscalConsumidor n WHERE ");
        sbQuery.append("n.dataAutorizacao BETWEEN :di AND :df AND (n.codigoRetorno = '100' OR n.codigoRetorno = '150') ");
        sbQuery.append("AND n.tipoEmissao = '9' ");
        sbQuery.append("AND n.empresa = :empresa ");
        sbQuery.append("AND n.ambiente = :ambiente ");

        // The value and recipient clauses are optional, and each has a matching guarded
        // setParameter below. Adding one without the other leaves an unbound parameter or a
        // parameter with no marker.
        if (valorTotal != null) {
        	sbQuery.append("AND n.valorTotal = :valor ");
        }
        
        if (destinatario != null) {
        	sbQuery.append("AND n.destinatario = :destinatario ");
        }
        sbQuery.append("ORDER BY n.dataEmissao DESC");
        
        Query q = createQuery(sbQuery.toString());
        // The lower bound is emissaoNota exactly as passed, not the adjusted Calendar value; only
        // the upper bound is shifted by two hours.
        q.setParameter("di", emissaoNota);
        q.setParameter("df", dataFinal);
        q.setParameter("ambiente", PreferenciaHelper.getStringAmbienteNfc());
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

        if (valorTotal != null) {
        	q.setParameter("valor", valorTotal);
        }
        
        if (destinatario != null) {
        	q.setParameter("destinatario", destinatario);
        }
        
        skipCache(q);
        return q.getResultList();
	}
	
	/**
	 * Returns notes of the current company and environment whose emission or authorization date
	 * falls in the given period, newest emission first. Both dates must be non-null, since format
	 * and the DateHelper calls receive them directly.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<NotaFiscalConsumidor> getNotasFiscaisPeriodo(Date dataInicial, Date dataFinal) {
		// Each date goes through a format/parse round trip. If parsing fails, the error is only
		// logged and the unchanged input dates go on to the DateHelper step.
		try{
			dataInicial = FormatterHelper.parseDate(FormatterHelper.format(dataInicial));
			dataFinal = FormatterHelper.parseDate(FormatterHelper.format(dataFinal));
		} catch (ParseException e) {
			log.error(e);
		}
		dataInicial = DateHelper.zerarHoras(dataInicial);
		dataFinal = DateHelper.ultimaHoras(dataFinal);
        String sbQuery = "select n " +
            "from NotaFiscalConsumidor n " +
            "where (n.dataEmissao between :di and :df or n.dataAutorizacao between :di and :df) " +
            "and n.empresa = :empresa " +
            "and n.ambiente = :ambiente " +
            "order by n.dataEmissao DESC";
        Query q = createQuery(sbQuery);
        q.setParameter("di", dataInicial).setParameter("df", dataFinal);
        q.setParameter("ambiente", PreferenciaHelper.getStringAmbienteNfc());
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        refreshCache(q);
        skipCache(q);
        return q.getResultList();
    }
	
	/**
	 * Like getNotasFiscaisPeriodo, with an optional status bucket added. status must be non-null
	 * because equals is called on it. A value outside the four handled strings adds no filter, and
	 * this method has no "contigenciaOffline" bucket.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<NotaFiscalConsumidor> getNotasFiscaisPeriodoStatus(Date dataInicial, Date dataFinal, String status) {
		try{
			dataInicial = FormatterHelper.parseDate(FormatterHelper.format(dataInicial));
			dataFinal = FormatterHelper.parseDate(FormatterHelper.format(dataFinal));
		} catch (ParseException e) {
			log.error(e);
		}
		dataInicial = DateHelper.zerarHoras(dataInicial);
		dataFinal = DateHelper.ultimaHoras(dataFinal);
		
		// Each complement starts with " and" and is inserted between the environment clause and
		// ORDER BY, so the query stays valid when the complement is empty.
		String complementoSql = "";
		if(status.equals("autorizadas"))
			complementoSql = " and (n.codigoRetorno = '100' OR n.codigoRetorno = '150') ";
		else if(status.equals("canceladas"))
			complementoSql = " and (n.codigoRetorno = '101' OR n.codigoRetorno = '218') ";
		else if(status.equals("inutilizadas"))
			complementoSql = " and (n.codigoRetorno = '102' OR n.codigoRetorno = '206') ";
		else if(status.equals("outros"))
			complementoSql = " and ((n.codigoRetorno != '100' AND n.codigoRetorno != '150' AND n.codigoRetorno != '101' AND n.codigoRetorno != '218' AND n.codigoRetorno != '102' AND n.codigoRetorno != '206') OR  n.codigoRetorno IS NULL )";
		
        String sbQuery = "select n " +
            "from NotaFiscalConsumidor n " +
            "where (n.dataEmissao between :di and :df or n.dataAutorizacao between :di and :df) " +
            "and n.empresa = :empresa " +
            "and n.ambiente = :ambiente " + complementoSql +
            "order by n.dataEmissao DESC";
        
        Query q = createQuery(sbQuery);
        q.setParameter("di", dataInicial).setParameter("df", dataFinal);
        q.setParameter("ambiente", PreferenciaHelper.getStringAmbienteNfc());
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        // The eclipselink.refresh hint tells EclipseLink to refresh returned entities from the
        // database rows rather than keep previously loaded state.
        q.setHint("eclipselink.refresh", "True");
        skipCache(q);
        return q.getResultList();
    }
	
	/**
	 * Finds the note with the highest number in its series for the company and environment,
	 * returning one row or null when none exists. A null series is sent as 0, and ":serie = 0"
	 * then matches every series.
	 */
	@Override
	public NotaFiscalConsumidor getUltimaNotaFiscal(Integer serie, AmbienteEnum ambiente) {
		try {
			String consulta = "select n " +
				"from NotaFiscalConsumidor n " +
				"where n.empresa = :emp " +
				"and (:serie = 0 or n.serie = :serie) " +
				"and n.numero = (select max(nf.numero) " +
					"from NotaFiscalConsumidor nf " +
					"where nf.empresa = n.empresa " +
					"and nf.serie = n.serie " +
					"and n.ambiente = nf.ambiente) " + 
				"and n.ambiente = :ambiente " +
				"order by n.serie, n.dataEmissao DESC";
			Query q = createQuery(consulta);
			q.setParameter("emp", EmpresaHelper.getEmpresaLogada());
			q.setParameter("ambiente", ambiente.getCodigo());
			// Mapping a null series to 0 is what turns the series test into a wildcard; any
			// non-zero series restricts the result to that series only.
			q.setParameter("serie", (serie == null ? 0 : serie));
			// When several notes share the top number in a series, the order falls back to newest
			// emission, and only the first row is kept.
			q.setMaxResults(1);
			skipCache(q);
			return (NotaFiscalConsumidor) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi possível encontrar a ultima NFC-e emitida para a série " + serie);
			log.debug(e);
			return null;
		}
		
	}
	
	/**
	 * Returns only the highest number, for one exact series. Unlike getUltimaNotaFiscal, a null
	 * series becomes 0 and matches only series 0. An aggregate over no rows yields a single null
	 * result, so an empty series returns null through the cast rather than through the catch.
	 */
	@Override
	public Long getUltimaNotaFiscalConsumidor(Integer serie, AmbienteEnum ambiente) {
		try {
			String consulta = "select max(n.numero) "
					+ "from NotaFiscalConsumidor n where n.empresa = :emp "
					+ "and n.serie = :serie "
					+ "and n.ambiente = :ambiente";
			Query q = createQuery(consulta);
			q.setParameter("emp", EmpresaHelper.getEmpresaLogada());
			q.setParameter("ambiente", ambiente.getCodigo());
			q.setParameter("serie", (serie == null ? 0 : serie));
			skipCache(q);
			return (Long) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi possível encontrar o número da ultima NFC-e emitida para a série " + serie);
			log.debug(e);
			return null;
		}
		
	}
	
	
	/**
	 * Reports whether a number is already used in the series for the company and the given
	 * environment string. As in getUltimaNotaFiscal, a null series (sent as 0) checks every
	 * series. When no row matches, getSingleResult throws NoResultException, which is logged and
	 * answered with false.
	 */
	@Override
	public Boolean isExisteNota(String ambiente, Integer serie, Long numero) {
		try {
			String consulta = "select n " +
				"from NotaFiscalConsumidor n " +
				"where n.empresa = :emp " +
				"and (:serie = 0 or n.serie = :serie) " +
				"and n.numero = :num " + 
				"and n.ambiente = :ambiente " +
				"order by n.numero DESC";
			Query q = createQuery(consulta);
			q.setParameter("emp", EmpresaHelper.getEmpresaLogada());
			q.setParameter("ambiente", ambiente);
			q.setParameter("num", numero);
			q.setParameter("serie", (serie == null ? 0 : serie));
			q.setHint("eclipselink.refresh", "True");
			q.setMaxResults(1);
			skipCache(q);
			
			// setMaxResults(1) keeps getSingleResult from failing when the same number exists in
			// more than one series under the series-0 wildcard.
			NotaFiscalConsumidor nota = (NotaFiscalConsumidor) q.getSingleResult();
			if(nota != null) {
				return true;
			} else {
				return false;
			}
			
		} catch (NoResultException e) {
			log.info("Não foi possível encontrar a NFC-e, série [" + serie + "], número [" + numero + "], ambiente ]" + ambiente + "]. Liberado o uso!");
			log.debug(e);
			return false;
		}
		
	}
	
	/**
	 * Loads a note by id through a query with the refresh hint, instead of the plain find, so the
	 * entity state is reloaded from the database. A missing id is logged and returns null.
	 */
	@Override
	public NotaFiscalConsumidor getNotaFiscalConsumidor(Long id) {
		try {
			String consulta = "select n from NotaFiscalConsumidor n where n.id = :id";
			Query q = createQuery(consulta);
			q.setParameter("id", id);
			q.setHint("eclipselink.refresh", "True");
			skipCache(q);
			return (NotaFiscalConsumidor) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi possível encontrar a NFC-e ID " + id + ". Verifique se foi informado o ID correto!");
			log.debug(e);
			return null;
		}
	}
	
	/**
	 * Builds with the Criteria API the list of current-company notes in the current environment
	 * whose return code is null or outside CodigoRetornoHelper.statusValidos(), newest emission
	 * first. The three predicates passed to where are combined with AND.
	 */
	@Override
	public List<NotaFiscalConsumidor> getNotasFiscaisInutilizaveis() {
		CriteriaBuilder builder = getEntityManager().getCriteriaBuilder();
        CriteriaQuery<NotaFiscalConsumidor> q = builder.createQuery(NotaFiscalConsumidor.class);
        Root<NotaFiscalConsumidor> from = q.from(NotaFiscalConsumidor.class);
        q.select(from);
        Predicate filtroEmpresa = builder.equal(from.get("empresa"), EmpresaHelper.getEmpresaLogada());
        // The null test is a separate branch because NOT IN on a NULL column is unknown, so notes
        // with no return code would otherwise be left out. The isNotNull in the second branch
        // makes the two branches exclusive.
        Predicate filtroCodRetorno =
                builder.or(
                        builder.and(new Predicate[] {from.get("codigoRetorno").isNull()}),
                        builder.and(
                        		from.get("codigoRetorno").isNotNull(),
                        		from.get("codigoRetorno").in(CodigoRetornoHelper.statusValidos()).not()
                        )
                );
        Predicate filtroAmbiente = builder.equal(from.get("ambiente"), PreferenciaHelper.getStringAmbienteNfc());
        q.where(new Predicate[] {filtroEmpresa, filtroCodRetorno, filtroAmbiente});
        q.orderBy(new Order[] {builder.desc(from.get("dataEmissao"))});
        // The Criteria query is turned into a TypedQuery so that skipCache can be applied before
        // it runs.
        TypedQuery<NotaFiscalConsumidor> createQuery = getEntityManager().createQuery(q);
        skipCache(createQuery);
        return createQuery.getResultList();
	}
	
	/**
	 * Unlike the one-argument overload, this lookup also requires the given environment string and
	 * uses no refresh hint. Because the id is unique, it finds at most one row, so the ORDER BY
	 * has no effect on the result.
	 */
	@Override
	public NotaFiscalConsumidor getNotaFiscalConsumidor(Long id, String ambiente) {
		try {
			String consulta = "select n " +
				"from NotaFiscalConsumidor n " +
				"where n.id = :id " +
				"and n.ambiente = :ambiente " +
				"order by n.dataEmissao DESC";
			Query q = createQuery(consulta);
			q.setParameter("id", id);
			q.setParameter("ambiente", ambiente);
			return (NotaFiscalConsumidor) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi possível encontrar a NFC-e ID " + id);
			log.debug(e);
			return null;
		}
	}
	
	/**
	 * Lists offline-contingency notes (type '9') that have not reached a final listed code, have
	 * no authorization date, and whose batch, if any, has no receipt number, so they count as
	 * still pending. Either date may be null, and the date filter adapts to what is given.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<NotaFiscalConsumidor> findNotaFiscalContingenciaPendente(Date dataInicial, Date dataFinal) {
		try {
			// Each date is normalized only when present; a parse failure is logged, and the date
			// keeps its earlier value.
			if(dataInicial != null) {
				dataInicial = FormatterHelper.parseDate(FormatterHelper.format(dataInicial));
				dataInicial = DateHelper.zerarHoras(dataInicial);
			}
			if(dataFinal != null) {
				dataFinal = FormatterHelper.parseDate(FormatterHelper.format(dataFinal));
				dataFinal = DateHelper.ultimaHoras(dataFinal);
			}
			
		} catch (ParseException e) {
			log.error(e);
		}
		
		try {
			StringBuilder query = new StringBuilder();
			query.append("select n ");
			query.append("from NotaFiscalConsumidor n ");
			// The LEFT JOIN keeps notes with no batch: for them l.numeroRecibo is null, so they
			// pass the receipt test.
			query.append("left join LoteNfce l on l = n.lote ");
			query.append("where n.empresa = :empresa ");
			query.append("and n.tipoEmissao = :tipoEmissao ");
			query.append("and (n.codigoRetorno not in ('206','102','101','150') or n.codigoRetorno is null) ");
			query.append("and l.numeroRecibo is null and n.dataAutorizacao is null ");
			query.append("and n.ambiente = :ambiente ");
			// Both dates give a range, one date gives an open-ended bound, and none gives no date
			// filter. The setParameter calls below are guarded on each date separately, which
			// matches every branch here.
			if(dataInicial != null && dataFinal != null) {
				query.append("  and (n.dataEmissao between :di and :df or n.dataAutorizacao between :di and :df) ");
			} else if(dataInicial != null) {
				//data inicial
				query.append("  and (n.dataEmissao >= :di or n.dataAutorizacao >= :di) ");
			} else if(dataFinal != null) {
				//data final
				query.append("  and (n.dataEmissao <= :df or n.dataAutorizacao <= :df) ");
			} 
			
			Query q = createQuery(query.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("tipoEmissao", "9");
			q.setParameter("ambiente", PreferenciaHelper.getStringAmbienteNfc());
			if(dataInicial != null) {
				q.setParameter("di", dataInicial);
			}

			if(dataFinal != null) {
				q.setParameter("df", dataFinal);
			}
			
            q.setHint("eclipselink.refresh", "True");
			
			
			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Não foram encontradas NFC-e em contingência offline pendentes de envio!");
			log.debug(e);
			return Lists.newArrayList();
		}
	}

	/**
	 * Counts the same pending contingency notes as findNotaFiscalContingenciaPendente, with no
	 * date filter, using native SQL with the company id instead of the entity.
	 */
	@Override
	public Long findQuantidadeNotaFiscalContingenciaPendente() {
		try {
			StringBuilder query = new StringBuilder();
			query.append("SELECT count(n.id) ");
			query.append("FROM notafiscal.NotaFiscalConsumidor n ");
			query.append("LEFT JOIN notafiscal.LoteNfce l on l.id = n.lote_id ");
			query.append("where n.empresa_id = ?empresa ");
			query.append("and n.tipoEmissao = ?tipoEmissao ");
			query.append("and (n.codigoRetorno not in ('206','102','101','150') or n.codigoRetorno is null) ");
			query.append("and l.numeroRecibo is null and n.dataAutorizacao is null ");
			query.append("and n.ambiente = ?ambiente ");
			
			Query q = createNativeQuery(query.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			q.setParameter("tipoEmissao", "9");
			q.setParameter("ambiente", PreferenciaHelper.getStringAmbienteNfc());
			return (Long) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foram encontradas NFC-e em contingência offline pendentes de envio!");
			log.debug(e);
			return null;
		}
	}
	
	/**
	 * Returns a current-company note carrying the latest emission timestamp, in any environment.
	 * Iterables.getFirst yields null for an empty list. When several notes share that timestamp,
	 * the pick among them is not defined because the query has no ORDER BY.
	 */
	@Override
	public NotaFiscalConsumidor getUltimaNotaEmitida() {
		try {
			TypedQuery<NotaFiscalConsumidor> q = getEntityManager().
					createQuery("select n "
							+ "from NotaFiscalConsumidor n "
							+ "where n.empresa = :emp "
							+ "and n.dataEmissao = "
							+ "(select max(nf.dataEmissao)"
								+ "from NotaFiscalConsumidor nf where nf.empresa = n.empresa)", NotaFiscalConsumidor.class);
			q.setParameter("emp", EmpresaHelper.getEmpresaLogada());
			return Iterables.getFirst(q.getResultList(), null);
		} catch (NoResultException e) {
			log.info("Não foi encontrada a ultima NFC-e emitida. Já foi emitida alguma?");
			log.debug(e);
			return null;
		}
	}

	/**
	 * Lists notes of the period whose return code is null or outside statusValidos(), for the
	 * current company and environment, oldest emission first. Date handling follows the same both,
	 * one or none rules as the contingency search. Any failure, including the query itself, is
	 * logged and answered with an empty list.
	 */
	@Override
	public List<NotaFiscalConsumidor> getNotasFiscaisInutilizadaPeriodo(Date dataInicial, Date dataFinal) {
		try{
			if(dataInicial != null) {
				dataInicial = FormatterHelper.parseDate(FormatterHelper.format(dataInicial));
				dataInicial = DateHelper.zerarHoras(dataInicial);
			}
			if(dataFinal != null) {
				dataFinal = FormatterHelper.parseDate(FormatterHelper.format(dataFinal));
				dataFinal = DateHelper.ultimaHoras(dataFinal);
			}
		} catch (ParseException e) {
			log.error(e);
		}
		
		StringBuilder sbSql = new StringBuilder();
		
		sbSql.append("select n " +
        "from NotaFiscalConsumidor n where ");
		
		// The date condition is the first term after "where", and the clauses that follow each
		// start with "and".
		if(dataInicial != null && dataFinal != null){
			sbSql.append(" (n.dataEmissao between :di and :df or n.dataAutorizacao between :di and :df) ");
		} else if(dataInicial != null) {
			sbSql.append(" (n.dataEmissao >= :di or n.dataAutorizacao >= :di) ");
		} else if(dataFinal != null) {
			sbSql.append(" (n.dataEmissao <= :df or n.dataAutorizacao <= :df) ");
		}
		
		// turns the list of valid status codes into quoted literals for the IN clause
		sbSql.append(" and (n.codigoRetorno is null or n.codigoRetorno not in (" + CodigoRetornoHelper.statusValidos().toString().replace("[", "\'").replace("]", "\'").replace(",", "\',\'").replace(" ", "") +"))");
		sbSql.append(" and n.empresa = :empresa ");
		sbSql.append(" and n.ambiente = :ambiente ");
		sbSql.append(" order by n.dataEmissao");
        // Parameter binding mirrors the date branches above: di and df are set only when the
        // matching date is non-null.
        try {
        	TypedQuery<NotaFiscalConsumidor> q = createTypedQuery(sbSql.toString(), NotaFiscalConsumidor.class);
        	if (dataInicial != null) {
        		q.setParameter("di", dataInicial);
        	}
        	if (dataFinal != null) {
        		q.setParameter("df", dataFinal);
        	}
    		q.setParameter("ambiente", PreferenciaHelper.getStringAmbienteNfc());
	        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
	        refreshCache(q);
	        skipCache(q);
	        return q.getResultList();
		} catch (NoResultException e) {
			log.info("Não existem notas fiscais de consumidor possíveis de inutilização no período informado");
			log.debug(e);
			return Collections.emptyList();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar as notas fiscais de consumidor inutilziaveis", e);
			return Collections.emptyList();
		}
	}

	/**
	 * Counts, with native SQL, the notes of the period whose return code is null or outside the
	 * valid list plus '539', for the current company id and environment. Date rules match
	 * getNotasFiscaisInutilizadaPeriodo. No result or any error gives 0.
	 */
	@Override
	public Long getQuantidadeNotasFiscaisInutilizaveisPeriodo(Date dataInicial, Date dataFinal) {
		try{
			if(dataInicial != null) {
				dataInicial = FormatterHelper.parseDate(FormatterHelper.format(dataInicial));
				dataInicial = DateHelper.zerarHoras(dataInicial);
			}
			if(dataFinal != null) {
				dataFinal = FormatterHelper.parseDate(FormatterHelper.format(dataFinal));
				dataFinal = DateHelper.ultimaHoras(dataFinal);
			}
			
			Calendar c = Calendar.getInstance();
	        c.setTime(new Date());
	        c.set(Calendar.DATE, c.get(Calendar.DATE)-2);
	        
	        Calendar c2 = Calendar.getInstance();
	        c2.setTime(c.getTime());
	        c2.set(Calendar.MONTH, c2.get(Calendar.MONTH)-1);
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT ");
            sbSql.append("count(nfc.id) ");
            sbSql.append("FROM notafiscal.NotaFiscalConsumidor nfc ");
            sbSql.append("WHERE ");
            
            // Only the first fragment starts without a leading AND, because it follows WHERE
            // directly.
            if(dataInicial != null && dataFinal != null){
            	sbSql.append("(nfc.dataEmissao between ?di and ?df or nfc.dataAutorizacao between ?di and ?df) ");
    		} else if(dataInicial != null) {
    			sbSql.append(" (nfc.dataEmissao >= ?di or nfc.dataAutorizacao >= ?di) ");
    		} else if(dataFinal != null) {
    			sbSql.append(" (nfc.dataEmissao <= ?df or nfc.dataAutorizacao <= ?df) ");
    		}
            
            // Same quoting of the valid status codes as the JPQL variant, plus 539 appended as a
            // quoted literal. A note whose return code is null is still counted.
            sbSql.append("AND (nfc.codigoRetorno is null or nfc.codigoRetorno not in (" 
    		+ CodigoRetornoHelper.statusValidos().toString().replace("[", "\'").replace("]", "\'").replace(",", "\',\'").replace(" ", "") +", '539'))");
            sbSql.append("AND nfc.empresa_id = ?empresa ");
            sbSql.append("AND nfc.ambiente = ?ambiente ");
            
            
            // The native query uses ?di, ?df, ?empresa and ?ambiente markers, bound by name below.
            // The company is bound by id because the SQL compares the raw empresa_id column.
            Query q = createNativeQuery(sbSql.toString());
            
            if (dataInicial != null) {
            	
        		q.setParameter("di", dataInicial);
        	}

        	if (dataFinal != null) {
        		q.setParameter("df", dataFinal);
        	}
        	
    		q.setParameter("ambiente", PreferenciaHelper.getStringAmbienteNfc());
    		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
	        return (Long) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não existem notas fiscais de consumidor possíveis de inutilização no período informado");
			log.debug(e);
			return 0L;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar as notas fiscais de consumidor inutilziaveis", e);
			return 0L;
		}
	}
	
	/**
	 * Returns the first note linked to the given devolução entity, or null. c must be non-null,
	 * since the log message calls c.getId() when nothing is found.
	 */
	@Override
    public NotaFiscalConsumidor findByConsignacaoDevolucao(ConsignacaoDevolucao c) {
        try {
            Query q = createQuery("select nfc from NotaFiscalConsumidor nfc where nfc.consignacaoDevolucao = :c ");
            q.setMaxResults(1);
            q.setParameter("c", c);
            return (NotaFiscalConsumidor) q.getSingleResult();
        } catch (NoResultException e) {
            log.info("Nenhuma NFC-e encontrada para a consignação " + c.getId());
            log.debug(e);
            return null;
        }
    }
	
	/**
	 * Unlike the overload above, the id here is the consignação id, reached through the devolução
	 * join. The result is the raw numero column of the first matching row, or null when none
	 * matches.
	 */
	@Override
    public Object findByConsignacaoDevolucao(Long id) {
        try {
            Query q = getEntityManager().createNativeQuery("select nfc.numero "
            		+ "from notafiscal.notafiscalconsumidor "
            		+ "nfc inner join ecf.consignacaodevolucao cd on cd.id = "
            		+ "nfc.consignacaodevolucao_id inner join ecf.consignacao c "
            		+ "on c.id = cd.consignacao_id "
            		+ "where c.id = ?consig ");
            q.setMaxResults(1);
            q.setParameter("consig", id);
            return q.getSingleResult();
        } catch (NoResultException e) {
            log.info("Nenhuma NFC-e encontrada para a consignação " + id);
            log.debug(e);
            return null;
        }
    }

	/**
	 * Returns the first note linked to the delivery, or null. delivery must be non-null, since its
	 * id is read for the log message.
	 */
	@Override
	public NotaFiscalConsumidor findByDelivery(Delivery delivery) {
		try {
            Query q = createQuery("select nfc from NotaFiscalConsumidor nfc where nfc.delivery = :delivery ");
            q.setMaxResults(1);
            q.setParameter("delivery", delivery);
            return (NotaFiscalConsumidor) q.getSingleResult();
        } catch (NoResultException e) {
            log.info("Nenhuma NFC-e encontrada para o delivery " + delivery.getId());
            log.debug(e);
            return null;
        }
	}

	/**
	 * Returns notes cancelled within the given range whose authorization or emission falls in the
	 * calendar month before the current date, with the same status buckets as
	 * getNotasFiscaisPeriodoStatus. status and both dates must be non-null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<NotaFiscalConsumidor> getNotasFiscaisPeriodoStatusRetificacao(Date dataInicial, Date dataFinal, String status) {
		try{
			dataInicial = FormatterHelper.parseDate(FormatterHelper.format(dataInicial));
			dataFinal = FormatterHelper.parseDate(FormatterHelper.format(dataFinal));
		} catch (ParseException e) {
			log.error(e);
		}
		dataInicial = DateHelper.zerarHoras(dataInicial);
		dataFinal = DateHelper.ultimaHoras(dataFinal);
		
		String complementoSql = "";
		if(status.equals("autorizadas"))
			complementoSql = " and (n.codigoRetorno = '100' OR n.codigoRetorno = '150') ";
		else if(status.equals("canceladas"))
			complementoSql = " and (n.codigoRetorno = '101' OR n.codigoRetorno = '218') ";
		else if(status.equals("inutilizadas"))
			complementoSql = " and (n.codigoRetorno = '102' OR n.codigoRetorno = '206') ";
		else if(status.equals("outros"))
			complementoSql =" and ((n.codigoRetorno != '100' AND n.codigoRetorno != '150' AND n.codigoRetorno != '101' AND n.codigoRetorno != '218' AND n.codigoRetorno != '102' AND n.codigoRetorno != '206') OR  n.codigoRetorno IS NULL )";
		
        // Cancellation date must fall within the range, and the authorization or emission date
        // must be in the month before the current date.
        Calendar mesAnterior = Calendar.getInstance();
        // add(MONTH, -1) rolls the year back when needed. In January it gives December of the
        // previous year, so anoAnterior is the previous year and the month bound below is 12.
        mesAnterior.add(Calendar.MONTH, -1);
        String sbQuery = 
        	"select n " +
            "from NotaFiscalConsumidor n " +
            "where (n.dataCancelamento between :di and :df ) " +
            "and n.empresa = :empresa " +
            "and n.ambiente = :ambiente " + complementoSql +
            "and ((extract(year from n.dataAutorizacao) = :anoAnterior and extract(MONTH from n.dataAutorizacao) = :mesAnterior ) " +
            "or (extract(year from n.dataEmissao) = :anoAnterior and extract(MONTH from n.dataEmissao) = :mesAnterior )) " +
            "order by n.dataEmissao DESC";
        
        Query q = createQuery(sbQuery);
        q.setParameter("di", dataInicial).setParameter("df", dataFinal);
        q.setParameter("anoAnterior", mesAnterior.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based while extract(MONTH) is one-based, hence the +1. For
        // example, Calendar's 11 becomes 12.
        q.setParameter("mesAnterior", mesAnterior.get(Calendar.MONTH) + 1);
        q.setParameter("ambiente", PreferenciaHelper.getStringAmbienteNfc());
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        q.setHint("eclipselink.refresh", "True");
        skipCache(q);
        return q.getResultList();
    }

	/**
	 * Lists notes that have at least one item for the product and whose emission or authorization
	 * date lies between the bounds, newest emission first.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<NotaFiscalConsumidor> getNotasFiscaisProduto(Date dataInicial, Date dataFinal, Long idProduto) {
			
			// Scoped to the logged-in company and environment, and the dates are used exactly as
			// given, without widening to whole days.
			Query q = createQuery("SELECT m FROM NotaFiscalConsumidor m where m.id " +
					" in (SELECT C.notaFiscalConsumidor.id FROM "
					+ "ItemNotaFiscalConsumidor C WHERE C.produto.id = :produtoId)"
					+ "and (m.dataEmissao between :di and :df or m.dataAutorizacao between :di and :df)"
					+ " and m.empresa = :empresa and m.ambiente = :ambiente "
					+ "order by m.dataEmissao DESC");
			// All five parameters are required. A null date or product id is bound as null, and a
			// comparison with null matches no row.
			q.setParameter("produtoId", idProduto);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("ambiente", PreferenciaHelper.getStringAmbienteNfc());
	        q.setParameter("di", dataInicial);
	        q.setParameter("df", dataFinal);
	        refreshCache(q);
	        return q.getResultList();
	    }
	
}
