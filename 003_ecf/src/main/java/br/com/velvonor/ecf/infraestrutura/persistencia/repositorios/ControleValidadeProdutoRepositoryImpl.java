/*
 * Stores and reads product expiry records (ControleValidadeProduto) through the JPA entity manager
 * inherited from EclipselinkRepository. Writes go through saveOrUpdate and delete, both under
 * @Transactional. Reads build JPQL queries, and most of them filter by the company from
 * EmpresaHelper.getEmpresaLogada(), so they need a logged-in company to be set. The per-product
 * lookups sort by dataValidade ascending so the nearest expiry comes first, while findAll puts the
 * latest expiry first. find, findVencimentoProdutoPorData and findByNotaEntrada do not filter by
 * company.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.produto.ControleValidadeProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.ControleValidadeProdutoRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class ControleValidadeProdutoRepositoryImpl extends
        EclipselinkRepository implements ControleValidadeProdutoRepository {

    @Override
    @Transactional(log = true)
    public void saveOrUpdate(ControleValidadeProduto modelo) {

        // A null id marks a new record, which persist inserts; otherwise merge copies the given
        // state onto the managed instance with that id.
        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }

    }

    @Override
    @Transactional
    public void delete(ControleValidadeProduto modelo) {

        // remove accepts only managed instances, so a detached record is merged first and the
        // managed copy that merge returns is the one removed.
        if (!getEntityManager().contains(modelo)) {
            modelo = getEntityManager().merge(modelo);
        }

        getEntityManager().remove(modelo);
    }

    @Override
    public ControleValidadeProduto find(Long id) {
        Query q = getEntityManager().createQuery(
                "select c from ControleValidadeProduto c where c.id = :id");
        q.setParameter("id", id);

        // getSingleResult throws NoResultException when no record has this id, and this method
        // does not catch it.
        return (ControleValidadeProduto) q.getSingleResult();
    }

    @Override
    public List<ControleValidadeProduto> findAll() {
        TypedQuery<ControleValidadeProduto> query = getEntityManager()
                .createQuery(
                        "select c from ControleValidadeProduto c  "
                                + "where c.empresa = :empresa "
                                + "order by c.dataValidade desc",
                        ControleValidadeProduto.class);
        query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

        return query.getResultList();
    }

    @Override
    public List<ControleValidadeProduto> retornaValidadesByProduto(Produto p) {
        // Lists every batch of one product within the logged-in company, soonest expiry first.
        TypedQuery<ControleValidadeProduto> query = getEntityManager()
                .createQuery(
                        "select c from ControleValidadeProduto c  "
                                + "where c.empresa = :empresa and c.produto = :produto "
                                + "order by c.dataValidade asc",
                        ControleValidadeProduto.class);
        query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        query.setParameter("produto", p);

        return query.getResultList();
    }

    @Override
    public ControleValidadeProduto retornaDataValidadeMaisProximaByProduto(
            Produto p) {
        try {
            // Ordered by the full expiry date within the logged-in company; with setMaxResults(1)
            // one row is returned, or null when the product has no batches.
            Query q = getEntityManager()
                    .createQuery(
                            " select c from ControleValidadeProduto c where c.empresa = :empresa and c.produto = :produto "
                                    + "order by c.dataValidade asc");
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
            q.setParameter("produto", p);
            q.setMaxResults(1);

            // The exception is still caught because getSingleResult throws NoResultException when
            // the query returns no row.
            return (ControleValidadeProduto) q.getSingleResult();
        } catch (NoResultException e) {
            log.info("Não foi possível encontrar a data de validade mais próxima dos lotes do produto.");
            log.debug(e);
            return null;
        }
    }

    @Override
    public List<ControleValidadeProduto> findVencimentoProdutoPorData(Produto p, Date data) {
        try {
            // Ties on dataValidade are broken by id descending, so of two records with the same
            // expiry the one with the higher id comes first.
            Query q = getEntityManager()
                    .createQuery(
                            "select c from ControleValidadeProduto c where c.produto = :produto " +
                            		"and c.dataValidade between :dataIni and :dataFin order by c.dataValidade desc, c.id desc");
            q.setParameter("produto", p);
            // Both bounds are derived from the same date, one through DateHelper.zerarHoras and
            // one through DateHelper.ultimaHoras, and between includes both ends of the range.
            q.setParameter("dataIni", DateHelper.zerarHoras(data));
            q.setParameter("dataFin", DateHelper.ultimaHoras(data));

            return q.getResultList();
        } catch (NoResultException e) {
            log.info("Não foi possível encontraro o último preço de compra do produto.");
            log.debug(e);
            return null;
        }
    }

    @Override
    public List<ControleValidadeProduto> findByNotaEntrada(
            NotaFiscalEntrada nota) {
        // Returns every expiry record linked to the given purchase invoice, across all companies
        // and in no specified order.
        TypedQuery<ControleValidadeProduto> query = getEntityManager()
                .createQuery(
                        "select c from ControleValidadeProduto c  "
                                + "where c.notaEntrada = :nota",
                        ControleValidadeProduto.class);
        query.setParameter("nota", nota);

        return query.getResultList();
    }
}
