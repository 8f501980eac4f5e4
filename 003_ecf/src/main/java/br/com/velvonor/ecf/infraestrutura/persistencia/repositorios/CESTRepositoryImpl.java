/*
 * Stores and reads CEST rows through the JPA entity manager, treating the latest dataVigencia as
 * the current table. findAll and findTabelaByNcmVigencia both keep only rows whose dataVigencia
 * equals the maximum over the whole table, so older rows stay stored but are not returned by them.
 * Missing data becomes an empty list or null and is logged.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.cest.CEST;
import br.com.velvonor.ecf.dominio.modelo.cest.CESTRepository;

import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class CESTRepositoryImpl extends EclipselinkRepository implements CESTRepository {

	@Override
	@Transactional
	public void saveOrUpdate(CEST modelo) {
		// A null id means a new entity, which is persisted; any other id is merged into the
		// persistence context.
		if (modelo.getId() == null) {
			getEntityManager().persist(modelo);
		} else {
			getEntityManager().merge(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(CEST modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public CEST find(Long id) {
		return getEntityManager().find(CEST.class, id);
	}

	@Override
	public List<CEST> findAll() {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("SELECT c FROM CEST c ");
			// The subquery picks the latest dataVigencia across all CEST rows; if rows carry two
			// different dates, only those with the later one come back, sorted by cest.
			sbQuery.append(
					"WHERE c.dataVigencia = (select max(ce.dataVigencia) from CEST ce) order by c.cest");
			TypedQuery<CEST> q = createTypedQuery(sbQuery.toString(), CEST.class);
			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhum CEST no sistema");
			log.debug(e);
			return Lists.newArrayList();
		}
	}

	@Override
	public List<CEST> findTabelaByNcmVigencia(String ncm) {

		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT c FROM CEST c ");
		sbQuery.append("WHERE (c.ncm = :ncm ");
		sbQuery.append("or c.ncm = :ncm4 ");
		sbQuery.append("or c.ncm = :ncm5 ");
		sbQuery.append("or c.ncm = :ncm6 ");
		sbQuery.append("or c.ncm = :ncm7) ");
		sbQuery.append("AND c.dataVigencia = (select max(ce.dataVigencia) from CEST ce)");
		TypedQuery<CEST> q = createTypedQuery(sbQuery.toString(), CEST.class);
		// ncm must have at least seven characters, or substring throws before the query runs. For
		// "12345678" the query matches ncm equal to the full code or to "1234", "12345", "123456"
		// or "1234567".
		q.setParameter("ncm", ncm);
		q.setParameter("ncm4", ncm.substring(0, 4));
		q.setParameter("ncm5", ncm.substring(0, 5));
		q.setParameter("ncm6", ncm.substring(0, 6));
		q.setParameter("ncm7", ncm.substring(0, 7));

		try {
			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado CEST para o NCM " + ncm);
			log.debug(e);
			return Lists.newArrayList();
		}
	}

	@Override
	public String findVersaoTabela() {
		try {
			// Descending id plus setMaxResults(1) makes the highest-id row's versao the answer; an
			// empty table raises NoResultException, which becomes null.
			Query q = getEntityManager().createQuery("select c.versao from CEST c order by c.id desc");
			q.setMaxResults(1);
			return (String) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrada a versão da tabela CEST. Provavelmente não exista nenhum registro.");
			log.debug(e);
			return null;
		}
	}

}
