/*
 * Persists and queries tare records (Tara) for the logged-in company. find reads through a
 * separate entity manager from VelvonorEntityManager, while the other methods use the inherited
 * one. findAll caps its result at 3000 rows, and findAllFilter runs a native search that turns the
 * typed text into a LIKE pattern.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.Tara.Tara;
import br.com.velvonor.ecf.dominio.modelo.Tara.TaraRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.VelvonorEntityManager;

import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;

public class TaraRepositoryImpl extends EclipselinkRepository implements TaraRepository{
	
	@Override
	@Transactional(log = true)
	public void saveOrUpdate(Tara modelo) {
		// A null id means a new record to persist; otherwise merge updates the stored one.
		if(modelo.getId() != null) {
			getEntityManager().merge(modelo);
		}else {
			getEntityManager().persist(modelo);
		}		
	}

	@Override
	@Transactional(log = true)
	public void delete(Tara modelo) {
		this.getEntityManager().remove(modelo);		
	}

	@Override
	public Tara find(Long id) {
		try {
            StringBuilder jpql = new StringBuilder("select t from Tara t where t.id = :id");
            // The lookup goes through VelvonorEntityManager.getIsolatedEntityManager rather than
            // getEntityManager, so the entity comes from that manager's context; an unknown id is
            // logged and yields null.
            EntityManager em = VelvonorEntityManager.getIsolatedEntityManager();

            Query q = em.createQuery(jpql.toString());
            q.setParameter("id", id);
            q.setMaxResults(1);
            return (Tara) q.getSingleResult();
        } catch (NoResultException e) {
            log.info("Nenhuma tara encontrada com esse id " + id);
            log.debug(e);
            return null;
        }
	}

	@Override
	public List<Tara> findAll() {
		StringBuilder jpql = new StringBuilder();
		jpql.append("select t ");
		jpql.append("from Tara t ");
		jpql.append("where t.ativo = true ");
		jpql.append("and t.empresa = :empresa ");		
		jpql.append("order by t.descricao");
		
		Query q = this.getEntityManager().createQuery(jpql.toString());
		q.setParameter("empresa",  EmpresaHelper.getEmpresaLogada());
		// At most 3000 active records are returned, taken in descricao order.
		q.setMaxResults(3000);
		refreshCache(q);		
		return q.getResultList();
	}
	
	@Override
	public List<Tara> findAllFilter(String filter) {
		try {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("SELECT t.* ");
			stringBuilder.append("FROM Tara t ");
			stringBuilder.append("WHERE t.empresa_id = ?empresa ");
			stringBuilder.append(" AND t.ativo = true");			
			stringBuilder.append(" AND (UPPER(t.codigoInterno) like ?filter ");			
			// UNACCENT is applied to descricao in the database, while the filter goes through
			// FormatterHelper.normalizarString in Java; codigoInterno is only uppercased.
			stringBuilder.append("   OR UPPER(UNACCENT(t.descricao)) like ?filter)  ");		
			stringBuilder.append(" order by t.descricao");

			Query q = this.getEntityManager().createNativeQuery(stringBuilder.toString(), Tara.class);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());			

			// espaços viram curingas para casar as palavras em qualquer posição
			if(StringUtils.isNotEmpty(filter)) {
				filter = FormatterHelper.normalizarString(filter);
				// A normalized 'caixa 500' becomes 'CAIXA%500' and is bound as '%CAIXA%500%'; an
				// empty filter binds '%%', which matches every non-null value.
				filter = filter.replaceAll(" ", "%").toUpperCase();
			}
			
			q.setParameter("filter", "%"+filter+"%");
			refreshCache(q);

			return (List<Tara>) q.getResultList();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta de produtos: " + e.getMessage(), e);
			return Lists.newArrayList();
		}
	}

	@Override
	public List<Tara> findAllDesativadas() {
		StringBuilder jpql = new StringBuilder();
		jpql.append("select t ");
		jpql.append("from Tara t ");
		// Restricted to the logged-in company, like findAll.
		jpql.append("where t.ativo = false ");
		jpql.append("and t.empresa = :empresa ");
		// Ordered by id, unlike findAll's descricao order, and with no row cap.
		jpql.append("order by t.id");
		
		TypedQuery<Tara> query = getEntityManager().createQuery(jpql.toString(), Tara.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}
	
	@Override
	public Long retornaUltimoCodigo() {
		// Reads the highest codigointerno over the whole tara table, across companies; an empty
		// table yields null.
		Query q = this.getEntityManager().createNativeQuery("select max(codigointerno) from tara");
		return (Long) q.getSingleResult();
	}	
	
}
