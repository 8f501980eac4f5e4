/*
 * Stores ParametroBackup entities and finds them by id, by the logged-in company or by a given
 * Empresa. find and findParametroBackup query through VelvonorEntityManager's isolated entity
 * manager, while the writes and findAll use the inherited one. The lookups by id and by company
 * return null instead of throwing when nothing matches.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.backup.ParametroBackup;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.backup.ParametroBackupRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.VelvonorEntityManager;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class ParametroBackupRepositoryImpl extends EclipselinkRepository implements ParametroBackupRepository {

	@Transactional
	@Override
	public void saveOrUpdate(ParametroBackup modelo) {
		if (modelo.getId() != null)
			getEntityManager().merge(modelo);
		else
			getEntityManager().persist(modelo);
	}

	@Transactional
	@Override
	public void delete(ParametroBackup modelo) {
		// remove accepts only managed instances, so a detached one is merged first and the managed
		// copy that merge returns is removed.
		getEntityManager().remove(getEntityManager().contains(modelo) ? modelo : getEntityManager().merge(modelo));
	}

	@Override
	public ParametroBackup find(Long id) {
		try {
			String q = "select c from ParametroBackup c where c.id = :id";
            TypedQuery<ParametroBackup> query = VelvonorEntityManager.getIsolatedEntityManager().createQuery(q, ParametroBackup.class);
            query.setParameter("id", id);
            
            return query.getSingleResult();
		} catch (NoResultException e) {
			log.error("Nenhum parâmetro de backup encontrado");
			log.debug(e.getMessage(), e);
			return null;
		}		
	}

	@Override
	public List<ParametroBackup> findAll() {
		try {
			String q = "select c from ParametroBackup c where c.empresa = :empresa ";
            TypedQuery<ParametroBackup> query = getEntityManager().createQuery(q, ParametroBackup.class);
	        query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
	        
			// refreshCache is applied to the query before it runs. A company with no rows gives an
			// empty list.
			refreshCache(query);
			return query.getResultList();
		} catch (NoResultException e) {
			log.error("Nenhum parâmetro de backup encontrado");
			log.debug(e.getMessage(), e);
			return null;
		}
	}

	@Override
	public ParametroBackup findParametroBackup(Empresa emp) {
		try {
			Query q = VelvonorEntityManager.getIsolatedEntityManager().createQuery("select p from ParametroBackup p where p.empresa = :id");
			q.setParameter("id", emp);
            // Because at most one row is fetched, getSingleResult cannot fail on duplicates. If a
            // company has several rows, one of them is returned, and with no ordering no field
            // decides which.
            q.setMaxResults(1);
            
            return (ParametroBackup) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhuma parâmetro de backup do sistema encontrada. Verifique isso imediatamente!");
			log.debug(e);			
		} catch (Exception e) {
			log.info("Ocorreu um erro ao executar a busca. Verifique isso imediatamente!");
			log.debug(e);			
		}
		return null;
	}
}
