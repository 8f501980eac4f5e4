/*
 * Reads and writes CST entries, each tied to an imposto text and a TipoCSTEnum tipo. Lookups
 * filter by imposto alone, by imposto and tipo, or by codigo and imposto; the pair lookup returns
 * null when absent while find lets NoResultException propagate.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.cst.CSTRepository;
import br.com.velvonor.ecf.dominio.modelo.cst.TipoCSTEnum;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class CSTRepositoryImpl extends EclipselinkRepository implements CSTRepository {

	@Override
	@Transactional
	public void saveOrUpdate(CST modelo) {
		// A set id means an existing row to merge; a null id means a new entity to persist.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(CST modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public CST find(Long id) {
		Query q = createQuery("select c from CST c where c.id = :id");
		q.setParameter("id", id);
		// No matching id throws NoResultException, which find does not catch.
		q.setMaxResults(1);
		return (CST) q.getSingleResult();
	}

	@Override
	public List<CST> findAll() {
		Query q = createQuery("select c from CST c order by c.id");
		return q.getResultList();
	}

	@Override
	public List<CST> findAllByImpost(String tipoImposto) {
		TypedQuery<CST> q = getEntityManager()
				.createQuery("select c from CST c where c.imposto = :imposto order by c.id, c.codigo ASC", CST.class);
		q.setParameter("imposto", tipoImposto);
		return q.getResultList();
	}

	@Override
	public List<CST> findAllByImpost(String tipoImposto, TipoCSTEnum tipoCst) {
		TypedQuery<CST> q = getEntityManager().createQuery(
				"select c from CST c where c.imposto = :imposto and c.tipo = :tipo order by c.id, c.codigo ASC",
				CST.class);
		// Binding order doesn't matter, but both named parameters must be set before
		// getResultList.
		q.setParameter("tipo", tipoCst);
		q.setParameter("imposto", tipoImposto);
		return q.getResultList();
	}

	@Override
	public CST findByCodigo(String codigo, String imposto) {
		try {
			TypedQuery<CST> query = getEntityManager()
					.createQuery("select c from CST c where c.codigo = :codigo and c.imposto = :imposto", CST.class)
					.setParameter("codigo", codigo).setParameter("imposto", imposto);
			// Limiting to one row means a repeated codigo and imposto pair returns one unspecified
			// row instead of NonUniqueResultException; no row returns null.
			query.setMaxResults(1);
			return query.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhum CST foi encontrado para o imposto " + imposto + " " + codigo);
			log.debug(e);
			return null;
		}

	}
}
