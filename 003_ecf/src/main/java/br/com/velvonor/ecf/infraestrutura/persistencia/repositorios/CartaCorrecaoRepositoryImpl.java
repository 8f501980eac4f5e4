/*
 * Persists CartaCorrecao entities tied to a NotaFiscal and queries them. Saving picks persist or
 * merge by id under a logged transaction. Listing keeps only letters whose NotaFiscal belongs to
 * EmpresaHelper.getEmpresaLogada(). The per-nota queries give the newest letter or the next
 * sequence number, counted from the existing letters.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cartaCorrecaoV2.CartaCorrecao;
import br.com.velvonor.ecf.dominio.modelo.cartaCorrecaoV2.CartaCorrecaoRepository;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class CartaCorrecaoRepositoryImpl extends EclipselinkRepository implements CartaCorrecaoRepository {

    @Override
    @Transactional(log = true)
    public void saveOrUpdate(CartaCorrecao modelo) {

	// A non-null id is merged onto the stored row; a null id is persisted as new.
	if (modelo.getId() != null) {
	    getEntityManager().merge(modelo);
	} else {
	    getEntityManager().persist(modelo);
	}

    }

    @Override
    public void delete(CartaCorrecao modelo) {
    }

    @Override
    public CartaCorrecao find(Long id) {
	// EntityManager.find gives null rather than an exception for an unknown id.
	return getEntityManager().find(CartaCorrecao.class, id);
    }

    @Override
    public List<CartaCorrecao> findAll() {

	// Filters through the nota's empresa and lists the newest letters first.
	Query query = this.createQuery("select c from CartaCorrecao c where c.notaFiscal.empresa = :empresa order by c.id desc");
	query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
	return query.getResultList();

    }

    @Override
    public CartaCorrecao getCartaCorrecaoNota(NotaFiscal nota) {

	try {

	    // Sorted by id descending and cut to one row, so the highest-id letter wins; if there is
	    // none, getSingleResult throws NoResultException, which is caught below and turned into
	    // null.
	    final Query query = this.createQuery("select c from CartaCorrecao c where c.notaFiscal = :nota order by c.id desc");
	    query.setParameter("nota", nota);
	    query.setMaxResults(1);
	    return (CartaCorrecao) query.getSingleResult();

	} catch (NoResultException e) {
	    log.info("Não foi encontrada nenhuma carta de correção para a NF-e informada");
	    log.debug(e);
	    return null;
	}

    }

    @Override
    public Long getSequencialCartaCorrecao(NotaFiscal nota) {

	final TypedQuery<Long> query = getEntityManager().createQuery("select count(c.id) from CartaCorrecao c where c.notaFiscal = :nota", Long.class);
	query.setParameter("nota", nota);

	Long nrSeq = query.getSingleResult();

	// Three existing letters give 4; none gives 1.
	nrSeq = nrSeq.equals(new Long(0)) ? 1 : (nrSeq + 1);

	log.info("Numero sequencial da carta de correção do CT-e: " + nrSeq);
	return nrSeq.longValue();

    }

}
