/*
 * Reads and writes InformacaoNutricional records, building most JPQL by appending a condition to
 * the shared select prefix held in sqlPadrao. Lookups by product and by codigo turn an absent row
 * into null after logging, while find by id lets NoResultException propagate. The two list methods
 * split the logged-in company's records into active and deactivated ones, each ordered by codigo.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.InformacaoNutricional;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.InformacaoNutricionalRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class InformacaoNutricionalRepositoryImpl extends EclipselinkRepository implements InformacaoNutricionalRepository {

	/**
	 * Ends with "where", so every use must append a condition that begins with a space, e.g.
	 * sqlPadrao + " i.id = :id".
	 */
	private String sqlPadrao = "select i from InformacaoNutricional i where";
	
	@Override
	@Transactional(log = true)
	public void saveOrUpdate(InformacaoNutricional modelo) {
		if (modelo.getId() != null)
			getEntityManager().merge(modelo);
		else
			getEntityManager().persist(modelo);
	}

	@Override
	@Transactional(log = true)
	public void delete(InformacaoNutricional modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public InformacaoNutricional find(Long id) {
		Query q = createQuery(sqlPadrao + " i.id = :id");
		q.setParameter("id", id);
		// With at most one row returned, a duplicate id cannot raise NonUniqueResultException;
		// only an empty result still throws.
		q.setMaxResults(1);
		
		return (InformacaoNutricional) q.getSingleResult();
	}
	
	@Override
	public List<InformacaoNutricional> findAll() {
		Query q = createQuery(sqlPadrao + " i.ativo = true and i.empresa = :empresa order by i.codigo");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		
		skipCache(q);
		return q.getResultList();
	}
	
	@Override
	public List<InformacaoNutricional> findAllDesativadas() {
		Query q = createQuery(sqlPadrao + " i.ativo = false and i.empresa = :empresa order by i.codigo");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		
		skipCache(q);
		return q.getResultList();
	}

	@Override
	public InformacaoNutricional findInformacaoNutricionalByProduto(Produto produto) {
		Query q = createQuery(sqlPadrao + " i.produto = :produto");
		q.setParameter("produto", produto);
		// No company condition and no ordering here, so if several records point to the same
		// product the database decides which single row comes back.
		q.setMaxResults(1);
		
		try {
			return (InformacaoNutricional) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrada nenhuma informação nutricional para o produto " + produto.toString());
			log.debug(e);
			return null;
		}
	}
	
	@Override
	public Long findCodigoInformacaoNutricionalByProduto(Produto produto) {
		Query q = createQuery("select i.codigo from InformacaoNutricional i where i.produto = :produto");
		q.setParameter("produto", produto);
		q.setMaxResults(1);
		
		try {
			// The query selects only codigo, which is converted to Long whatever its numeric type.
			return ((Number) q.getSingleResult()).longValue();
		} catch (NoResultException e) {
			log.info("Não foi encontrada nenhuma informação nutricional para o produto " + produto.toString());
			log.debug(e);
			return null;
		}
	}
	
	@Override
	public Integer findUltimoCodigo() {
		// Native SQL over the whole table with no company condition; MAX over no rows yields SQL
		// NULL, so the method returns null when the table is empty.
		Query q = getEntityManager().createNativeQuery("select max(codigo) from InformacaoNutricional");
		return (Integer) q.getSingleResult();
	}
	
	
	@Override
	public InformacaoNutricional findByCodigo(Integer codigo) {
		// Combines sqlPadrao with both codigo and the logged-in company, so an equal codigo
		// belonging to another company is not matched and null is returned.
		Query q = getEntityManager().createQuery(sqlPadrao + " i.codigo = :codigo and i.empresa = :empresa");
		q.setParameter("codigo", codigo);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(1);
		
		try {
			return (InformacaoNutricional) q.getSingleResult();
		} catch(NoResultException e) {
			log.info("Não foi encontrada nenhuma informação nutricional com o código " + codigo);
			log.debug(e);
			return null;
		}
		
	}

}
