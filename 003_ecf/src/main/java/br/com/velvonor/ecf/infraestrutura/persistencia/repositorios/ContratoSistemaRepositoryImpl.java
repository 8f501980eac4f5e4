/*
 * Reads and writes ContratoSistema records, with every JPQL query going through the VersaoSistema
 * entity, and reads the migration changelog table directly. findUltimaVersao sorts version strings
 * numerically in native SQL and then reloads the top row through find. The native queries use
 * PostgreSQL syntax (string_to_array, ::INT casts and ILIKE), so they depend on that database.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.contrato.ContratoSistema;
import br.com.velvonor.ecf.dominio.modelo.contrato.ContratoSistemaRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.VelvonorEntityManager;

import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class ContratoSistemaRepositoryImpl extends EclipselinkRepository implements ContratoSistemaRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(ContratoSistema modelo) {

		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	public void delete(ContratoSistema modelo) {
	}

	@Override
	public ContratoSistema find(Long id) {
		try {
			// Uses the isolated entity manager from VelvonorEntityManager instead of
			// getEntityManager.
			Query q = VelvonorEntityManager.getIsolatedEntityManager()
					.createQuery("select v from VersaoSistema v where v.id = :id");
			q.setParameter("id", id);
			// Capping the result at one row keeps getSingleResult from failing on duplicates. A
			// missing id is logged and returns null.
			q.setMaxResults(1);
			skipCache(q);
			return (ContratoSistema) q.getSingleResult();
		} catch (NoResultException e) {
			this.log.info(new StringBuilder("Nenhuma versão encontrado com esse id ").append(id).toString());
			this.log.debug(e);
			return null;
		}
	}

	@Override
	public List<ContratoSistema> findAll() {

		TypedQuery<ContratoSistema> q = createTypedQuery("select v from VersaoSistema v order by v.id desc", ContratoSistema.class);
		return q.getResultList();
	}

	@Override
	public ContratoSistema findVersao(String versao) {

		try {
			Query query = createQuery("select v from VersaoSistema v where v.versao = :versao");
			query.setParameter("versao", versao);
			query.setMaxResults(1);
			return (ContratoSistema) query.getSingleResult();
		} catch (NoResultException e) {
			this.log.info(new StringBuilder("Não foi possível encontrar a versão ").append(versao).toString());
			this.log.debug(e);
			return null;
		}

	}

	@Override
	public ContratoSistema findUltimaVersao() {
		try {

			// Splits versao on its dots and orders by the first three parts as integers and the
			// fourth part as text. Comparing 1.10.0 with 1.9.5, integer order puts 1.10.0 first,
			// where plain text order would put 1.9.5 first. A part that is not a whole number
			// makes the cast fail.
			Query query = getEntityManager().createNativeQuery(
					"SELECT \tid " +
					"FROM (   \t" +
							"SELECT        \t" +
							"id,       \t" +
							"string_to_array(v.versao, '.') as versaolist   \t" +
				"FROM        \tVersaoSistema v) SUB_SQL ORDER BY     " +
					"versaolist[1]::INT DESC,    " +
					"versaolist[2]::INT DESC,    " +
					"versaolist[3]::INT DESC,    " +
					"versaolist[4] DESC", ContratoSistema.class);
			query.setMaxResults(1);
			// Only the id of the top row is used, and the record is then loaded again through
			// find.
			return find(((ContratoSistema) query.getSingleResult()).getId());
		} catch (NoResultException e) {
			this.log.info("Não foi possível encontrar a versão ");
			this.log.debug(e);
			return null;
		}
	}

	@Override
	public Date findDataUltimaUpdateLancada() {

		try {
			// Takes the row with the highest id and returns its dataAceite. Any exception,
			// including finding no rows, is logged and yields null.
			Query query = createQuery("select v from VersaoSistema v order by v.id desc");
			query.setMaxResults(1);
			ContratoSistema v = (ContratoSistema) query.getSingleResult();
			return v.getDataAceite();
		} catch (Exception e) {
			this.log.error(e);
			return null;

		}
	}

	@Override
	public List<String> findChangelogMigrations() {

		Query q = getEntityManager().createNativeQuery("select d from databasechangelog d order by d.orderexecuted desc");
		return q.getResultList();
	}

	@Override
	public List<String> findAllFiltersChangelogMigrations(String filter) {

		Query q = getEntityManager().createNativeQuery(
				"SELECT d FROM databasechangelog d WHERE (id ILIKE ?filter OR comments ILIKE ?filter OR filename ILIKE ?filter) ORDER BY d.orderexecuted DESC");
		// Wraps filter in % signs so ILIKE matches it anywhere in id, comments or filename,
		// ignoring case. For example, abc becomes %abc%, and a null filter becomes the text
		// %null%.
		q.setParameter("filter", new StringBuilder("%").append(filter).append("%").toString());
		return q.getResultList();
	}

}
