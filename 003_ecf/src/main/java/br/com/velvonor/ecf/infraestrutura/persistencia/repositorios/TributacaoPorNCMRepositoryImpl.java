/*
 * Looks up TributacaoPorNCM tax rules for the current company and the estado of its municipio.
 * Rules match on NCM number and, when given, an exception code and a CFOP. The three getBy methods
 * build JPQL by appending fragments, bind each parameter under the same test that added it, cap
 * the result at one row, and return null with a warning when nothing matches. getByNcmAndCfop runs
 * on the entity manager from VelvonorEntityManager.getIsolatedEntityManager() instead of this
 * repository's.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCMRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.VelvonorEntityManager;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class TributacaoPorNCMRepositoryImpl extends
		EclipselinkRepository implements TributacaoPorNCMRepository {
	
	@Override
	@Transactional
	public void saveOrUpdate(TributacaoPorNCM modelo) {
		
        if (modelo.getId() != null)  {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }
	}

	@Override
	@Transactional
	public void delete(TributacaoPorNCM modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public TributacaoPorNCM find(Long id) {
		Query q = getEntityManager().createQuery("select t from TributacaoPorNCM t where t.id = :id");
		q.setParameter("id", id);
		q.setMaxResults(1);
		refreshCache(q);
		// NoResultException is not handled here, so an unknown id throws to the caller, unlike the
		// getBy methods.
		return (TributacaoPorNCM) q.getSingleResult();
	}

	@Override
	public List<TributacaoPorNCM> findAll() {
		// Returns only the company's own rules, sorted by NCM number.
		Query q = getEntityManager().createQuery("select t from TributacaoPorNCM t where t.empresa = :empresa order by t.numeroNcm");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		refreshCache(q);
		return q.getResultList();
	}

	@Override
	public TributacaoPorNCM getByNcm(String ncm, String numeroExcecao) {
		try {
			StringBuilder query = new StringBuilder();
			query.append("select t from ");
			query.append("TributacaoPorNCM t ");
			// Each fragment ends or starts with a space, so the joined JPQL keeps ":ncm" and the
			// next "and" apart.
			query.append("where t.numeroNcm = :ncm ");
			
			// A null or empty exception code adds no filter, so getByNcm("84713012", "") matches
			// any excecaoNcm of that NCM.
			if (numeroExcecao != null && !numeroExcecao.isEmpty()) {
				query.append("  and t.excecaoNcm = :numeroExcecao ");
			}
			
			query.append("  and t.empresa = :empresa");
			query.append("  and t.estado = :estado");
			
			Query q = getEntityManager().createQuery(query.toString());
			q.setParameter("ncm", ncm);
			
			// This test must match the one that appended :numeroExcecao; binding a parameter the
			// query lacks, or leaving one unbound, makes the query fail.
			if (numeroExcecao != null && !numeroExcecao.isEmpty()){
				q.setParameter("numeroExcecao", numeroExcecao);
			}
			
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			// The estado comes from the company's municipio, so a company without a municipio
			// makes this line throw NullPointerException.
			q.setParameter("estado", EmpresaHelper.getEmpresaLogada().getMunicipio().getEstado());
			// With several matching rows and no order by, which single row comes back is not
			// fixed.
			q.setMaxResults(1);
			
			refreshCache(q);			
			return (TributacaoPorNCM) q.getSingleResult();
		} catch (NoResultException e) {
			log.warn(String.format("Nenhuma tributação encontrada para o NCM [%s]. Verifique isso imediatamente!", ncm));
			log.debug(e);
			return null;
		}
	}

	@Override
	public TributacaoPorNCM getByNcmAndIgnoreCfop(String ncm, String numeroExcecao) {
		
		try {
			StringBuilder query = new StringBuilder();
			query.append("select t from ");
			query.append("TributacaoPorNCM t ");
			query.append("where t.numeroNcm = :ncm ");
			
			if (numeroExcecao != null && !numeroExcecao.isEmpty()){
				query.append("  and t.excecaoNcm = :numeroExcecao ");
			}
			
			query.append(" and t.empresa = :empresa");
			query.append(" and t.estado = :estado");
			// Same search as getByNcm, restricted to rules flagged ignorarCfop.
			query.append(" and t.ignorarCfop = true");
			
			Query q = getEntityManager().createQuery(query.toString());
			q.setParameter("ncm", ncm);
			
			if (numeroExcecao != null && !numeroExcecao.isEmpty()){
				q.setParameter("numeroExcecao", numeroExcecao);
			}
			
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("estado", EmpresaHelper.getEmpresaLogada().getMunicipio().getEstado());
			q.setMaxResults(1);
			
			refreshCache(q);			
			return (TributacaoPorNCM) q.getSingleResult();
		} catch (NoResultException e) {
			log.warn(String.format("Nenhuma tributação encontrada para o NCM [%s]. Verifique isso imediatamente!", ncm));
			log.debug(e);
			return null;
		}
	}

	@Override
	public TributacaoPorNCM getByNcmAndCfop(String ncm, CFOP cfop, String numeroExcecao) {
		try {
			StringBuilder query = new StringBuilder();
			query.append("select t from ");
			query.append("TributacaoPorNCM t ");
			query.append("where t.numeroNcm = :ncm ");
			
			if (numeroExcecao != null && !numeroExcecao.isEmpty()){
				query.append("  and t.excecaoNcm = :numeroExcecao ");
			}
			// A null cfop leaves the CFOP unfiltered, so a rule for any CFOP can match.
			if (cfop != null) {
				query.append("  and t.cfop = :cfop ");
			}
			query.append("  and t.empresa = :empresa");
			query.append("  and t.estado = :estado");
			
			// The query is built on the isolated entity manager, not getEntityManager(), and
			// refreshCache is not applied to it.
			Query q = VelvonorEntityManager.getIsolatedEntityManager().createQuery(query.toString());
			q.setParameter("ncm", ncm);
			
			if (cfop != null) {
				q.setParameter("cfop", cfop);
			}
			
			if (numeroExcecao != null && !numeroExcecao.isEmpty()){
				q.setParameter("numeroExcecao", numeroExcecao);
			}
			
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("estado", EmpresaHelper.getEmpresaLogada().getMunicipio().getEstado());
			q.setMaxResults(1);
						
			return (TributacaoPorNCM) q.getSingleResult();
		} catch (NoResultException e) {
			log.warn(String.format("Nenhuma tributação encontrada para o NCM [%s]. Verifique isso imediatamente!", ncm));
			log.debug(e);
			return null;
		}
	}

}
