/*
 * Stores and queries fiscal coupons (CupomFiscal) through the EclipseLink entity manager, with
 * most queries limited to the company returned by EmpresaHelper.getEmpresaLogada(). A save merges
 * when the coupon already has an id and persists it otherwise. Most lookups add the refresh hint
 * and skipCache so the database state wins over cached instances. The two period searches share a
 * pattern: they normalise the dates, stretch the end to 23:59:59 and take the environment from the
 * company's preferences. findCuponsPorPeriodoOptimized instead runs native SQL that projects
 * selected columns, so the other searches are not meant to be replaced by it.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.exceptions.CupomFiscalSATException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SatFiscalHelper;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscalRepository;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.AmbienteCupomFiscalEnum;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import de.ralfebert.rcputils.types.DateHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class CupomFiscalRepositoryImpl extends EclipselinkRepository implements CupomFiscalRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(CupomFiscal modelo) {

		// A non-null id marks a coupon already in the database, so its state is merged into the
		// managed copy; a null id means a new row is inserted.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);

		} else {
			getEntityManager().persist(modelo);
		}

	}

	@Override
	public void delete(CupomFiscal modelo) {
		// cupons fiscais não são excluídos
	}

	@Override
	public CupomFiscal find(Long id) {
		// Plain find may answer from the persistence context, unlike getCupomFiscal below, which
		// forces a reload of the same id from the database.
		return getEntityManager().find(CupomFiscal.class, id);
	}

	@Override
	public CupomFiscal getCupomFiscal(Long id) {

		try {
			Query q = createQuery("select c from CupomFiscal c where c.id = :id");
			q.setParameter("id", id);
			// The refresh hint overwrites any cached instance with the row just read, so changes
			// made outside this context become visible.
			q.setHint("eclipselink.refresh", "True");
			skipCache(q);

			// When no row matches, getSingleResult throws NoResultException, and the catch turns
			// that into a null return.
			return (CupomFiscal) q.getSingleResult();

		} catch (NoResultException e) {
			log.info("Nenhum Cupom Fiscal encontrado para o ID " + id);
			log.debug(e);

			return null;
		}

	}

	@Override
	public List<CupomFiscal> findAll() {
		// Returns every coupon of the logged-in company with the newest emission first, with no
		// limit on environment, status or period.
		Query q = createQuery("select c from CupomFiscal c "
				+ "where c.empresa = :empresa "
				+ "order by c.dataEmissao DESC");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setHint("eclipselink.refresh", "True");
		skipCache(q);
		return q.getResultList();
	}

	@Override
	public CupomFiscal getUltimoCupomEmitido(AmbienteCupomFiscalEnum ambiente) {

		try {
			StringBuilder query = new StringBuilder();
			query.append("select c from CupomFiscal c ");
			query.append("where c.empresa = :emp ");
			query.append("and c.ambiente = :ambiente ");
			query.append("and c.codigoRetornoSat = '06000' ");
			query.append("and c.numeroSerieSAT = :numero ");
			// The subquery repeats the outer filters and takes the highest numero, so the outer
			// query returns the coupon carrying that number. For example, if coupons 10, 11 and 12
			// have code '06000' on the current SAT serial and environment, coupon 12 is returned.
			query.append("and c.numero = (select max(cf.numero) from CupomFiscal cf where cf.codigoRetornoSat = '06000' and cf.empresa = :emp and cf.numeroSerieSAT = :numero and cf.ambiente = :ambiente)");

			TypedQuery<CupomFiscal> q = this.getEntityManager().createQuery(query.toString(), CupomFiscal.class);
			q.setParameter("emp", EmpresaHelper.getEmpresaLogada());
			q.setParameter("ambiente", ambiente);
			// SatFiscalHelper.getSat() can throw CupomFiscalSATException; the second catch turns
			// that into a null result.
			q.setParameter("numero", SatFiscalHelper.getSat().getNumeroSerie());

			// getResultList gives an empty list when nothing matches, and Iterables.getFirst then
			// yields the null default.
			return Iterables.getFirst(q.getResultList(), null); // retorna o primeiro ou null

		} catch (NoResultException e) {
			log.info("Não foi encontrado o último cupom fiscal emitido. Ainda não foram emitidos cupons fiscais?");
			log.debug(e);

			return null;
		} catch (CupomFiscalSATException e) {
			log.info("Não foi encontrado nenhum SAT pelo sistema");
			log.debug(e);

			return null;
		}
	}

	@Override
	public Long getUltimoNumeroCupomFiscal(AmbienteCupomFiscalEnum ambiente) {

		try {
			// Unlike getUltimoCupomEmitido, this maximum ignores the return code and SAT serial
			// and considers every coupon of the company in that environment. With no rows the
			// aggregate yields null.
			Query q = createQuery("select max(c.numero) from CupomFiscal c "
					+ "where c.empresa = :emp and c.ambiente = :ambiente");
			q.setParameter("emp", EmpresaHelper.getEmpresaLogada());
			q.setParameter("ambiente", ambiente);
			skipCache(q);

			return (Long) q.getSingleResult();

		} catch (NoResultException e) {
			log.info("Não foi encontrado o número do último cupom fiscal emitido. Ainda não foram emitidos cupons fiscais?");
			log.debug(e);

			return null;
		}

	}

	@Override
	public List<CupomFiscal> findCuponsFiscaisPeriodo(Date dataInicial, Date dataFinal) {

		try {
			// Formatting and reparsing keeps only what FormatterHelper's pattern holds. If parsing
			// fails, the error is logged and the original dates are used.
			dataInicial = FormatterHelper.parseDate(FormatterHelper.format(dataInicial));
			dataFinal = FormatterHelper.parseDate(FormatterHelper.format(dataFinal));
		} catch (ParseException e) {
			log.error("Ocorreu um erro ao formatar as datas do período da consulta 'findCuponsFiscaisPeriodo'", e);
		}

		// Moving the start to midnight makes the first day count in full.
		dataInicial = DateHelper.getDateWithoutTime(dataInicial);

		Calendar c = Calendar.getInstance();
		c.setTime(dataFinal);
		// Setting the end to 23:59:59 makes between include the whole final day; an end of 10:30
		// on some day becomes 23:59:59 on that same day.
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);

		dataFinal = c.getTime();

		Query q = createQuery("select c from CupomFiscal c where c.dataEmissao between :di and :df and c.empresa = :empresa and c.ambiente = :ambiente order by c.dataEmissao DESC");
		q.setParameter("di", dataInicial);
		q.setParameter("df", dataFinal);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		try {
			// The environment comes from the company's preferences; any failure while reading it
			// is logged and TESTES is used, so the query still runs.
			q.setParameter("ambiente", PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteSAT());
		} catch (Exception e) {
			log.error(e);
			q.setParameter("ambiente", AmbienteCupomFiscalEnum.TESTES);
		}
		q.setHint("eclipselink.refresh", "True");
		skipCache(q);

		return q.getResultList();
	}

	@Override
	public List<CupomFiscal> findCuponsFiscaisPeriodoStatus(Date dataInicial, Date dataFinal, String status) {

		try {
			dataInicial = FormatterHelper.parseDate(FormatterHelper.format(dataInicial));
			dataFinal = FormatterHelper.parseDate(FormatterHelper.format(dataFinal));
		} catch (ParseException e) {
			log.error("Ocorreu um erro ao formatar as datas do período da consulta 'findCuponsFiscaisPeriodoStatus'", e);
		}

		dataInicial = DateHelper.getDateWithoutTime(dataInicial);

		Calendar c = Calendar.getInstance();
		c.setTime(dataFinal);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);

		dataFinal = c.getTime();

		StringBuilder query = new StringBuilder();
		query.append("select c from CupomFiscal c ");
		query.append("where c.dataEmissao between :di and :df and c.empresa = :empresa and c.ambiente = :ambiente ");
		// status must not be null because equals is called on it. Any value other than the three
		// recognised ones adds no status filter.
		if (status.equals("autorizados")) {
			query.append(" and c.codigoRetornoSat = '06000' ");
		} else if (status.equals("cancelados")) {
			query.append(" and c.codigoRetornoSat = '07000' ");
		} else if (status.equals("outros")) {
			// The explicit IS NULL is needed because a != comparison is never true for a NULL
			// code, so coupons without a return code would otherwise drop out.
			query.append(" and ((c.codigoRetornoSat != '06000' AND c.codigoRetornoSat != '07000') OR c.codigoRetornoSat IS NULL )");
		}
		query.append("order by c.dataEmissao DESC");

		Query q = createQuery(query.toString());
		q.setParameter("di", dataInicial);
		q.setParameter("df", dataFinal);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		try {
			q.setParameter("ambiente", PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteSAT());
		} catch (Exception e) {
			log.error(e);
			q.setParameter("ambiente", AmbienteCupomFiscalEnum.TESTES);
		}
		q.setHint("eclipselink.refresh", "True");
		skipCache(q);

		return q.getResultList();

	}

	@Override
	public CupomFiscal findByDelivery(Delivery delivery) {

		try {
			// getSingleResult expects at most one coupon per delivery; no match becomes null
			// through the catch.
			Query q = createQuery("select c from CupomFiscal c where c.delivery = :delivery");
			q.setParameter("delivery", delivery);
			q.setHint("eclipselink.refresh", "True");
			skipCache(q);

			return (CupomFiscal) q.getSingleResult();

		} catch (NoResultException e) {
			log.info("Nenhum Cupom Fiscal encontrado para o delivery ID " + delivery.getId());
			log.debug(e);

			return null;
		}

	}

	@Override
	public List<CupomFiscal> findCuponsPorPeriodoOptimized(Date dataInicial, Date dataFinal, String status) {
		try {
			// Native SQL reads only the listed columns instead of loading whole entities. The
			// total column adds adicionais, treating null as 0, so a coupon of 50.00 with no
			// extras shows 50.00.
			StringBuilder sbNativeQuery = new StringBuilder();
			sbNativeQuery.append("SELECT DISTINCT ");
			sbNativeQuery.append("cupomfiscal.id, ");
			sbNativeQuery.append("cupomfiscal.numero, ");
			sbNativeQuery.append("cupomfiscal.dataemissao, ");
			sbNativeQuery.append("cupomfiscal.valortotalcupom + coalesce(cupomfiscal.adicionais, 0), ");
			sbNativeQuery.append("clientefornecedor.nomefantasia, ");
			sbNativeQuery.append("clientefornecedor.cpfcnpj, ");
			sbNativeQuery.append("cupomfiscal.codigoretornosat, ");
			sbNativeQuery.append("cupomfiscal.chaveacesso, ");
			sbNativeQuery.append("cupomfiscal.mensagemretornosat, ");
			sbNativeQuery.append("funcionario.nome ");
			sbNativeQuery.append("FROM ecf.cupomfiscal ");
			// LEFT JOINs keep coupons that have no recipient or seller; those name and document
			// columns come back null.
			sbNativeQuery.append("LEFT JOIN clientefornecedor ");
			sbNativeQuery.append("ON clientefornecedor.id = cupomfiscal.destinatario_id ");
			sbNativeQuery.append("LEFT JOIN funcionario ON funcionario.id = cupomfiscal.vendedor_id ");
			sbNativeQuery.append("WHERE cupomfiscal.empresa_id = ?empresa ");
			if (dataInicial != null && dataFinal != null) {
				// The ::date cast compares only the day, so no end-of-day adjustment is needed.
				// The period filter applies only when both dates are given.
				sbNativeQuery.append("AND (cupomfiscal.dataemissao::date between ?di and ?df ) ");
			}
			// A null or unrecognised status leaves the result unfiltered by return code.
			if (status != null) {
				if (status.equals("autorizados")) {
					sbNativeQuery.append(" AND cupomfiscal.codigoretornosat = '06000' ");
				} else if (status.equals("cancelados")) {
					sbNativeQuery.append(" AND cupomfiscal.codigoretornosat = '07000' ");
				} else if (status.equals("outros")) {
					sbNativeQuery.append(" AND ((cupomfiscal.codigoretornosat != '06000' AND cupomfiscal.codigoretornosat != '07000') OR cupomfiscal.codigoretornosat IS NULL ) ");
				}
			}
			sbNativeQuery.append("ORDER BY cupomfiscal.id DESC ");

			// With no result class given, each row holds the ten selected values in the order of
			// the SELECT.
			Query q = this.getEntityManager().createNativeQuery(sbNativeQuery.toString());
			// The native query compares the empresa_id column, so it binds the company's id rather
			// than the entity.
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			if (dataInicial != null && dataFinal != null) {
				q.setParameter("di", dataInicial).setParameter("df", dataFinal);
			}

			return q.getResultList();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta dos cupons fiscais: " + e.getMessage(), e);
			return Lists.newArrayList();
		}
	}

}
