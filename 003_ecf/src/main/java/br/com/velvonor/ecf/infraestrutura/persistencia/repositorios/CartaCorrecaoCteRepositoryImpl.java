/*
 * Persists CartaCorrecaoCte entities and answers queries keyed by their Cte. Saving goes through
 * the entity manager under a logged transaction. The per-Cte queries return the newest letter,
 * every letter, or the next sequence number, which is derived from how many letters the Cte
 * already has.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.cte.cce.CartaCorrecaoCte;
import br.com.velvonor.ecf.dominio.modelo.cte.cce.CartaCorrecaoCteRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class CartaCorrecaoCteRepositoryImpl extends EclipselinkRepository
	implements CartaCorrecaoCteRepository {

    @Override
    @Transactional(log = true)
    public void saveOrUpdate(CartaCorrecaoCte modelo) {

	// A null id means a new letter, so persist inserts it; an existing id goes through merge.
	if (modelo.getId() == null) {
	    getEntityManager().persist(modelo);
	} else {
	    getEntityManager().merge(modelo);
	}

    }

    @Override
    public void delete(CartaCorrecaoCte modelo) {
    }

    @Override
    public CartaCorrecaoCte find(Long id) {
	// EntityManager.find returns null for an unknown id instead of throwing.
	return getEntityManager().find(CartaCorrecaoCte.class, id);
    }

    @Override
    public List<CartaCorrecaoCte> findAll() {
	log.warn("findAll() não implementado, será retornado null");
	return null;
    }

    @Override
    public CartaCorrecaoCte getCartaCorrecaoCte(Cte cte) {

	try {

	    // Sorted by id descending and cut to one row, so the letter with the highest id for this
	    // Cte is returned.
	    final Query query = this.createQuery("select c from CartaCorrecaoCte c where c.cte = :cte order by c.id desc");
	    query.setParameter("cte", cte);
	    query.setMaxResults(1);
	    return (CartaCorrecaoCte) query.getSingleResult();

	} catch (final NoResultException e) {
	    // A Cte with no letter surfaces as NoResultException and becomes a null return.
	    log.info("Não foi encontrado nenhuma carta de correção para o CT-e informado");
	    log.debug(e);
	    return null;
	}

    }

    @Override
    public List<CartaCorrecaoCte> findCartasByCte(Cte cte) {
	// There is no order by, so the list comes back in whatever order the database returns.
	final String q = "select c from CartaCorrecaoCte c where c.cte = :cte";

	final TypedQuery<CartaCorrecaoCte> query = getEntityManager().createQuery(q, CartaCorrecaoCte.class);
	query.setParameter("cte", cte);

	return query.getResultList();

    }

    @Override
    public Long getSequencialCartaCorrecao(Cte cte) {

	final TypedQuery<Long> query = getEntityManager().createQuery(
		"select count(c.id) from CartaCorrecaoCte c where c.cte = :cte", Long.class);
	query.setParameter("cte", cte);

	Long nrSeq = query.getSingleResult();

	// Count plus one: with 0 letters the result is 1, with 2 letters it is 3.
	nrSeq = nrSeq.equals(new Long(0)) ? 1 : (nrSeq + 1);

	log.info("Numero sequencial da carta de correção do CT-e: " + nrSeq);
	return nrSeq.longValue();

    }

}
