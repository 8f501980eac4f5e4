/*
 * Persists VersaoSistema records and looks them up by id, by exact version string, by highest
 * version number and by highest id. It also reads the databasechangelog table through native
 * queries. findUltimaVersao finds the winning id with native SQL and then calls find. find reads
 * through VelvonorEntityManager.getIsolatedEntityManager instead of the inherited
 * getEntityManager.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.versao.VersaoSistema;
import br.com.velvonor.ecf.dominio.modelo.versao.VersaoSistemaRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.VelvonorEntityManager;

import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class VersaoSistemaRepositoryImpl extends EclipselinkRepository implements VersaoSistemaRepository{

	@Override
	@Transactional(log=true)
	public void saveOrUpdate(VersaoSistema modelo) {
		if(modelo.getId() != null){
			getEntityManager().merge(modelo);
		}else{
			getEntityManager().persist(modelo);
		}
	}

	@Override
	public void delete(VersaoSistema modelo) {
		
	}

	@Override
	public VersaoSistema find(Long id) {
		try {
			// Unlike the other lookups, this one goes through the isolated entity manager and
			// skipCache. setMaxResults(1) keeps getSingleResult from failing on duplicates.
			Query q = VelvonorEntityManager.getIsolatedEntityManager().createQuery("select v from VersaoSistema v where v.id = :id");
			q.setParameter("id", id);
			q.setMaxResults(1);
			skipCache(q);
			return (VersaoSistema) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhuma versão encontrado com esse id "+id);
			log.debug(e);
			return null;
		}
	}

	@Override
	public List<VersaoSistema> findAll() {
		// Highest id first.
		TypedQuery<VersaoSistema> q = createTypedQuery("select v from VersaoSistema v order by v.id desc", VersaoSistema.class);
		return q.getResultList();
	}

	@Override
	public VersaoSistema findVersao(String versao) {
		try {
			// Exact, case-sensitive match; setMaxResults(1) returns one row if the same string
			// appears more than once.
			Query query = createQuery("select v from VersaoSistema v where v.versao = :versao");
			query.setParameter("versao", versao);
			query.setMaxResults(1);
			return (VersaoSistema) query.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi possível encontrar a versão "+versao);
			log.debug(e);
			return null;
		}
	}
	
	@Override
	public VersaoSistema findUltimaVersao() {
		try {
			// Orders the versions numerically by each dot-separated part
			Query query = getEntityManager().createNativeQuery("SELECT \tid FROM (   \tSELECT        \tid,       \tstring_to_array(v.versao, '.') as versaolist   \tFROM        \tVersaoSistema v) SUB_SQL ORDER BY     versaolist[1]::INT DESC,    versaolist[2]::INT DESC,    versaolist[3]::INT DESC,    versaolist[4]::INT DESC",VersaoSistema.class);
			query.setMaxResults(1);
			VersaoSistema singleResult = (VersaoSistema) query.getSingleResult();
			// The native result is used only for its id, and the full entity is then loaded
			// through find.
			return find(singleResult.getId());
		} catch (NoResultException e) {
			log.info("Não foi possível encontrar a versão ");
			log.debug(e);
			return null;
		}
	}

	@Override
	public Date findDataUltimaUpdateLancada() {
		try {
			// Latest by id, not by version number. Any failure, including an empty table, is
			// logged and yields null.
			Query query = createQuery("select v from VersaoSistema v order by v.id desc");
			query.setMaxResults(1);
			VersaoSistema v = (VersaoSistema) query.getSingleResult();
			return v.getDataAtualizacao();
		} catch (Exception e) {
			log.error(e);
			return null;
		}
	}

	@Override
	public List<String> findChangelogMigrations() {
		// Newest migration first, by orderexecuted.
		Query q = getEntityManager().createNativeQuery("select d from databasechangelog d order by d.orderexecuted desc");
		return q.getResultList();
	}

	@Override
	public List<String> findAllFiltersChangelogMigrations(String filter) {
		// The same named parameter fills all three ILIKE tests. Wrapping the value in % makes it a
		// case-insensitive substring match, so "user" matches an id such as "add-user-table".
		Query q = getEntityManager().createNativeQuery("SELECT d FROM databasechangelog d WHERE (id ILIKE ?filter OR comments ILIKE ?filter OR filename ILIKE ?filter) ORDER BY d.orderexecuted DESC");
		q.setParameter("filter", "%"+filter+"%");
		return q.getResultList();
	}
}
