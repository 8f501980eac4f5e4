/*
 * Stores and looks up NCM tax parameter rows through the JPA EntityManager that
 * EclipselinkRepository provides. Several rows can share one numero, one per validity date
 * (dataVigencia) and exception code (excecao). The "current" rows are taken either as those at the
 * latest dataVigencia for a numero, or as those dated from a fixed cutoff onward. Lookup failures
 * are logged and turned into null or empty lists rather than thrown, so callers must check for
 * them.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCMRepository;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.Query;

public class NCMRepositoryImpl extends EclipselinkRepository implements NCMRepository {

	/**
	 * A non-null id means the row already exists and is merged; a null id means a new row to
	 * persist.
	 */
	@Override
	@Transactional
	public void saveOrUpdate(final NCM modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	public void delete(final NCM modelo) {

	}

	/**
	 * EntityManager.find returns null when no row has this id.
	 */
	@Override
	public NCM find(final Long id) {
		return getEntityManager().find(NCM.class, id);
	}

	@Override
	public List<NCM> findAll() {
		// Ordered by numero, and the query passes through the base class cache helper before
		// running.
		final Query q = getEntityManager().createQuery("select n from NCM n order by n.numero");
		cache(q);
		return q.getResultList();
	}

	@Override
	public BigDecimal getUltimaVersaoParametro() {
		try {
			final String query = " select max(cast(x.versao as numeric)) from ((select  p.versao from NCM p where p.versao is not null)) x";
			final Query q = getEntityManager().createNativeQuery(query);
			return (BigDecimal) q.getSingleResult();
		} catch (final NoResultException e) {
			log.warn("Nenhuma tributação encontrada. Verifique isso imediatamente!");
			return null;
		} catch (final Exception e) {
			log.error("Erro ao consultar a ultima versao dos parametros de NCM", e);
			return null;
		}
	}

	/**
	 * Keeps only rows of this numero whose dataVigencia equals the latest dataVigencia recorded
	 * for the same numero, then narrows them by exception code.
	 */
	@Override
	public NCM findVigenteByNumeroExcecao(final String numero, final String excecao) {

		final StringBuilder query = new StringBuilder();
		query.append("SELECT n ");
		query.append("FROM NCM n ");
		query.append("WHERE (((n.numero = :numero) ");
		query.append("AND (n.dataVigencia = ");
		query.append("(SELECT MAX(m.dataVigencia) ");
		query.append("FROM NCM m WHERE (m.numero = :numero))) ");

		// Null and empty excecao are treated alike; both select rows with a blank or absent
		// exception code. Example: ("2202", "") takes the else branch below.
		final String ex = excecao != null && !excecao.isEmpty() ? excecao : null;

		if (ex != null) {
			query.append("AND (n.excecao = :excecao))) ");
		} else {
			query.append("AND (n.excecao = '' or n.excecao = null))) ");
		}

		query.append("ORDER BY n.dataVigencia desc");

		final Query q = getEntityManager().createQuery(query.toString());
		q.setParameter("numero", numero);

		// The :excecao parameter is bound only when the query text declares it, because JPA
		// rejects binding a parameter name the query does not contain.
		if (ex != null) {
			q.setParameter("excecao", excecao != null && !excecao.isEmpty() ? excecao : null);
		}

		// More than one match at the latest date, such as two rows with blank excecao, is logged
		// and reported as null, the same as no match.
		try {
			return (NCM) q.getSingleResult();
		} catch (final NonUniqueResultException e) {
			log.warn("Mais de um parâmetro vigente encontrado para o NCM " + numero + ", porém deveria ter encontrado somente um!", e);
			log.debug(e);
			return null;
		} catch (final NoResultException e) {
			log.warn("Nenhum parâmetro vigente encontrado para o NCM " + numero);
			log.debug(e);
			return null;
		}

	}

	@Override
	public NCM findVigenteByNumero(final String numero) {
		try {
			// Among rows dated at or after the fixed cutoff, setMaxResults(1) with order by id
			// returns the one with the lowest id, so several current rows do not raise an error
			// here.
			final Query q = getEntityManager().createQuery("select n from NCM n where n.numero = :numero and n.dataVigencia >= '2013-01-01 00:00:00' order by n.id");
			q.setParameter("numero", numero).setMaxResults(1);
			return (NCM) q.getSingleResult();
		} catch (final NoResultException e) {
			log.warn("Nenhum parâmetro vigente encontrado para o NCM " + numero);
			log.debug(e);
			return null;
		} catch (final NonUniqueResultException e) {
			log.warn("Mais de um parâmetro vigente encontrado para o NCM " + numero + ", porém deveria ter encontrado somente um!", e);
			log.debug(e);
			return null;
		}
	}

	@Override
	public List<NCM> findAllVigente() {
		try {
			// Returns every row at the latest dataVigencia of the whole table, plus every row
			// dated at or after the fixed cutoff.
			final Query q = getEntityManager().createQuery("select distinct n from NCM n where n.dataVigencia = (select max(m.dataVigencia) from NCM m) or n.dataVigencia >= '2013-01-01 00:00:00'" + "order by n.numero");
			return q.getResultList();
		} catch (final NoResultException e) {
			log.warn("Nenhum parâmetro vigente encontrado");
			log.debug(e);
			return Lists.newArrayList();
		}
	}

	@Override
	public List<NCM> findAllVigenteByNumero(final String numero) {
		// A null numero returns an empty list without querying.
		if (numero != null) {
			try {
				// Returns all rows of this numero at its latest dataVigencia, one per exception
				// code.
				final Query q = getEntityManager().createQuery("select n from NCM n where n.numero = :numero " + "and n.dataVigencia = (select max(m.dataVigencia) from NCM m where m.numero = :numero)" + "order by n.dataVigencia desc");
				q.setParameter("numero", numero);
				return q.getResultList();
			} catch (final NoResultException e) {
				log.warn("Nenhum parâmetro vigente encontrado para o NCM " + numero);
				log.debug(e);
				return Lists.newArrayList();
			}
		} else {
			return Lists.newArrayList();
		}
	}

}
