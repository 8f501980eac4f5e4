/*
 * Stores, removes and looks up incoming invoices (NotaFiscalEntrada) and their items through the
 * JPA entity manager inherited from EclipselinkRepository. Saving chooses between persist and
 * merge by whether the invoice already has an id, and the write methods carry the Transactional
 * annotation. Three of the five lookups are restricted to the company returned by
 * EmpresaHelper.getEmpresaLogada(), so the same access key or period can give different results
 * for different logged companies. The single-invoice lookups turn a missing row into null.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntradaRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoFornecedor;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class NotaFiscalEntradaRepositoryImpl extends EclipselinkRepository implements NotaFiscalEntradaRepository {

    @Override
    @Transactional(log = true)
    public void saveOrUpdate(final NotaFiscalEntrada modelo) {

        // A null id marks a new invoice, which persist inserts; any other id is merged. The
        // managed copy that merge returns is not kept, so a detached argument stays detached.
        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }
    }

    @Override
    @Transactional
    public void saveFornecedor(final ClienteFornecedor clifor) {
        getEntityManager().persist(clifor);
    }

    @Override
    @Transactional
    public void delete(final NotaFiscalEntrada modelo) {

        // remove accepts only managed instances. Unlike the two-argument overload, this method
        // does not merge first, so a detached invoice makes JPA throw IllegalArgumentException.
        getEntityManager().remove(modelo);
    }

    @Override
    @Transactional
    public void delete(NotaFiscalEntrada modelo, List<ProdutoFornecedor> produtosFornecedores) {

        // An invoice loaded in another persistence context is replaced by its merged, managed copy
        // so that remove can accept it.
        if (!getEntityManager().contains(modelo)) {
            modelo = getEntityManager().merge(modelo);
        }

        getEntityManager().remove(modelo);

        // With a null or empty produtosFornecedores list, only the invoice is removed.
        if (produtosFornecedores == null || produtosFornecedores.isEmpty()) {
            return;
        }

        for (ProdutoFornecedor pf : produtosFornecedores) {
            // Each ProdutoFornecedor that this entity manager does not manage is swapped for its
            // merged copy before remove, for the same reason as the invoice above.
            if (!getEntityManager().contains(pf)) {
                getEntityManager().detach(pf);
                pf = getEntityManager().merge(pf);
            }

            getEntityManager().remove(pf);
        }
    }

    @Override
    public NotaFiscalEntrada find(final Long id) {

        try {

            final Query q = createQuery("select n from NotaFiscalEntrada n where n.id = :id");
            q.setParameter("id", id);

            refreshCache(q);

            // Returns null instead of throwing when no invoice has this id. This lookup does not
            // filter by company.
            return (NotaFiscalEntrada) q.getSingleResult();
        } catch (final NoResultException e) {
            log.debug(e);
            return null;
        }
    }

    @Override
    public List<NotaFiscalEntrada> findAll() {

        // Only the logged company's invoices are returned, newest emission date first.
        final Query q = createQuery("select n from NotaFiscalEntrada n where n.empresa = :empresa order by n.dataEmissao DESC");
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

        addCacheAll(q);

        return q.getResultList();
    }

    @Override
    public NotaFiscalEntrada getChaveAcessoNotaFiscal(final String chaveAcesso) {

        try {

            // The access key is matched only within the logged company. A key stored under another
            // company is logged as not found, and null is returned.
            final Query q = createQuery("select n from NotaFiscalEntrada n where n.empresa = :empresa and n.chaveAcesso = :chave");

            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
            q.setParameter("chave", chaveAcesso);

            refreshCache(q);

            return (NotaFiscalEntrada) q.getSingleResult();

        } catch (final NoResultException e) {
            log.info(new StringBuilder("Nenhuma nota fiscal de compra encontrada para a chave de acesso ").append(chaveAcesso).toString());
            log.debug(e);
            return null;
        }
    }

    @Override
    public List<NotaFiscalEntrada> getNotasFiscaisEntradaPeriodo(final Date dataInicial, final Date dataFinal,
            final boolean emissao) {

        try {

            // CASE picks which date the period applies to. With emissao true it is dataEmissao,
            // with false it is dataImportacao. For example, an invoice emitted on March 28 and
            // imported on April 2 falls in an April 1–10 period only when emissao is false.
            // Ordering is always by dataEmissao.
            final Query q = getEntityManager()
                    .createNativeQuery("select n.* from NotaFiscalEntrada n where ((CASE WHEN ?emissao then n.dataEmissao else n.dataImportacao end) between ?di and ?df) and n.empresa_id = ?empresa "
                            + "order by n.dataEmissao DESC", NotaFiscalEntrada.class);
            q.setParameter("di", DateHelper.zerarHoras(dataInicial));
            q.setParameter("df", DateHelper.ultimaHoras(dataFinal));
            // The native SQL compares the raw empresa_id column, so the company's id is bound
            // rather than the entity.
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
            q.setParameter("emissao", emissao);

            refreshCache(q);

            return q.getResultList();

        } catch (final NoResultException e) {
            return Lists.newArrayList();
        }
    }

    @Override
    public ItemNotaFiscalEntrada getItemNotaFiscalEntrada(final Long id) {

        final Query q = createQuery("select itn from ItemNotaFiscalEntrada itn where itn.id = :id");
        q.setParameter("id", id);
        // The item lookup bypasses the cache through skipCache and has no catch, so an unknown id
        // makes getSingleResult throw NoResultException to the caller.
        q.setMaxResults(1);

        skipCache(q);

        return (ItemNotaFiscalEntrada) q.getSingleResult();
    }
}
