/*
 * Stores and reads product grades. Saves choose merge or persist by whether the id is set. The
 * list finders return the logged company's active or deactivated rows, or, through native SQL, a
 * product's deactivated grades whose parent grade is still active.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.GradeProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.GradeProdutoRepository;

import java.util.Collections;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class GradeProdutoRepositoryImpl extends EclipselinkRepository implements GradeProdutoRepository {

	@Transactional(log = true)
	public void saveOrUpdate(GradeProduto modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		}else{
			getEntityManager().persist(modelo);
		}		
	}

	@Transactional
	public void delete(GradeProduto modelo) {
		getEntityManager().remove(modelo);
	}

	public GradeProduto find(Long id) {
		// Unlike the other methods, this lookup uses the isolated entity manager with the
		// refreshCacheCascade hint. Applying the hint before binding the id is fine, since nothing
		// runs until getSingleResult. An unknown id throws NoResultException.
		Query q = getIsolatedEntityManager().createQuery(
				"select g from GradeProduto g where g.id = :id");
		refreshCacheCascade(q);
		q.setParameter("id", id);
		return (GradeProduto) q.getSingleResult();
	}

	public List<GradeProduto> findAll() {
		try {
			TypedQuery<GradeProduto> query = getEntityManager().createQuery("select g from GradeProduto g "
					+ " where g.empresa = :empresa and g.ativa = true", GradeProduto.class);
			query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			return query.getResultList();
		}catch( NoResultException e){
			log.debug(e);
			log.info("Nenhuma grade de produto localizada");
			return Collections.emptyList();
		}
	}
	
	public List<GradeProduto> findAllDesativadas() {
		try {
			TypedQuery<GradeProduto> query = getEntityManager().createQuery("select g from GradeProduto g "
					+ "where g.empresa = :empresa and g.ativa = false", GradeProduto.class);
			query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			return query.getResultList();
		}catch(NoResultException e){
			log.debug(e);
			log.info("Nenhuma grade de produto desativada localizada");
			return Collections.emptyList();
		}
	}

	@Override
	public List<GradeProduto> findAllDesativadasByProduto(Produto produto) {
		try{
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("SELECT gp.* FROM gradeproduto gp ");
			sbQuery.append("JOIN grade g ON g.id = gp.grade_id ");
			sbQuery.append("WHERE gp.ativa = false ");
			sbQuery.append("AND gp.produtoorigem_id = ?produto ");
			sbQuery.append("AND g.ativa = true");
			
			// Passing GradeProduto.class maps each row onto the entity, which is why only gp.* is
			// selected.
			Query query = getEntityManager().createNativeQuery(sbQuery.toString(), GradeProduto.class);
			query.setParameter("produto", produto.getId());
			return query.getResultList();
		}catch(NoResultException e){
			log.debug(e);
			log.info("Nenhuma grade de produto desativada localizada");
			return Collections.emptyList();
		}
	}
	
}
