/*
 * Manages CartaoConsumo cards for the company from EmpresaHelper.getEmpresaLogada(), which most
 * queries bind as their empresa parameter. Most JPQL queries pass through refreshCache before
 * running. A card counts as in use in two ways: some methods test the card's own contaGourmet
 * link, others look for a ContaGourmet with status ABERTA that points at the card. Numbers come
 * from numeroInterno, which is read as a max, taken from the getproximocodigo database function,
 * or matched together with numeroExterno.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumo;
import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumoRepository;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusContaGourmetEnum;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.log4j.Logger;

public class CartaoConsumoRepositoryImpl extends EclipselinkRepository implements CartaoConsumoRepository {
    /**
     * Class-specific log4j logger that the methods below log through.
     */
    private static Logger log = Logger.getLogger(CartaoConsumoRepositoryImpl.class);

    @Override
    @Transactional(log = true)
    public void saveOrUpdate(CartaoConsumo modelo) {
        // merge alone covers both new and existing cards, with no id check as in the sibling
        // repositories; the managed copy that merge returns is not handed back.
        getEntityManager().merge(modelo);
    }

    @Override
    @Transactional(log = true)
    public void delete(CartaoConsumo modelo) {
        // remove needs a managed card; a detached one makes JPA throw IllegalArgumentException.
        getEntityManager().remove(modelo);
    }

    @Override
    public CartaoConsumo find(Long id) {
        // Looks up by id without a company filter; a missing id throws NoResultException.
        final Query q = createQuery("select c from CartaoConsumo c where c.id = :id");
        q.setParameter("id", id);
        refreshCache(q);
        return (CartaoConsumo) q.getSingleResult();
    }

    @Override
    public List<CartaoConsumo> findAll() {
        // Active cards only, ordered by numeroInterno and then numeroExterno; findAllDesativados
        // is the same query with ativo = false.
        final Query q = createQuery("select c from CartaoConsumo c where c.ativo = true and c.empresa = :empresa order by c.numeroInterno, c.numeroExterno");
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        refreshCache(q);
        return q.getResultList();
    }

    @Override
    public List<CartaoConsumo> findAllDesativados() {
        final Query q = createQuery("select c from CartaoConsumo c where c.ativo = false and c.empresa = :empresa order by c.numeroInterno, c.numeroExterno");
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        refreshCache(q);
        return q.getResultList();
    }

    @Override
    public Long findUltimoNumeroInterno() {
        try {
            // With no cards for the company, max returns null, and the caller gets that null.
            final Query q = createQuery("select max(c.numeroInterno) from CartaoConsumo c where c.empresa = :empresa");
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
            refreshCache(q);
            return (Long) q.getSingleResult();
        } catch (NoResultException ex) {
            log.debug("No result.", ex);
            return null;
        }
    }

    @Override
    public CartaoConsumo findByNumero(String codigo, Long numero) {
        try {
            // Matches an active company card whose numeroExterno equals codigo or whose
            // numeroInterno equals numero, so either argument alone can find it. With no order by,
            // setMaxResults(1) keeps one arbitrary card when the two match different cards.
            final Query q = createQuery("select c from CartaoConsumo c where c.ativo = true and (c.numeroExterno = :codigo or c.numeroInterno = :numero) and c.empresa = :empresa");
            q.setParameter("codigo", codigo);
            q.setParameter("numero", numero);
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
            q.setMaxResults(1);
            refreshCache(q);
            return (CartaoConsumo) q.getSingleResult();
        } catch (NoResultException e) {
            log.warn(e.getMessage());
            return null;
        }
    }

    @Override
    public CartaoConsumo numeroEmUso(String codigo, Long numero) {
        try {
            // Same match as findByNumero, but it ignores ativo and skips refreshCache, so a
            // deactivated card still counts as holding the number.
            final Query q = createQuery("select c from CartaoConsumo c where (c.numeroExterno = :codigo or c.numeroInterno = :numero) and c.empresa = :empresa");
            q.setParameter("codigo", codigo);
            q.setParameter("numero", numero);
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
            q.setMaxResults(1);
            return (CartaoConsumo) q.getSingleResult();
        } catch (NoResultException e) {
            log.warn(e.getMessage());
            return null;
        }
    }

    @Override
    public CartaoConsumo findByNumeroInterno(Long numero) {
        try {
            final Query q = createQuery("select c from CartaoConsumo c where c.ativo = true and c.numeroInterno = :numero and c.empresa = :empresa");
            q.setParameter("numero", numero);
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
            q.setMaxResults(1);
            refreshCache(q);
            return (CartaoConsumo) q.getSingleResult();

        } catch (NoResultException e) {
            log.warn(e.getMessage());
            return null;
        }
    }

    @Override
    public Boolean findCartaoOcupado(CartaoConsumo cartao) {
        try {
            // A card is occupied when an ABERTA ContaGourmet of the company refers to it; two such
            // accounts make getSingleResult throw NonUniqueResultException, which is not caught.
            final Query q = createQuery("select m.id from ContaGourmet m where m.empresa = :empresa and m.status = :status and m.cartaoConsumo = :cartao");
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
            q.setParameter("cartao", cartao);
            q.setParameter("status", StatusContaGourmetEnum.ABERTA);

            refreshCache(q);
            q.getSingleResult();

            return true;
        } catch (NoResultException e) {
            log.debug("O cartão buscado não está em uso!");
            return false;
        }
    }

    @Override
    public Long findCartoesEmUso() {
        try {
            // Counts ABERTA accounts that have a card, not distinct cards; a count query gives 0
            // when nothing matches.
            final Query q = createQuery("select count(m.cartaoConsumo) from ContaGourmet m where m.empresa = :empresa and m.status = :status and m.cartaoConsumo is not null");
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
            q.setParameter("status", StatusContaGourmetEnum.ABERTA);

            refreshCache(q);
            return (Long) q.getSingleResult();
        } catch (NoResultException e) {
            log.debug("Nenhum cartão está em uso!");
            return 0l;
        }
    }

    @Override
    public Long findTotalCartoesLivres() {
        try {
            // Here, free means an active card whose own contaGourmet link is null, unlike
            // findCartoesEmUso, which looks at ContaGourmet status.
            final Query q = createQuery("select  count(c.id) from CartaoConsumo c where c.ativo = true and c.empresa = :empresa and c.contaGourmet is null");
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

            refreshCache(q);
            return (Long) q.getSingleResult();
        } catch (NoResultException e) {
            log.debug("Nenhum cartão está em uso!");
            return 0l;
        }
    }

    @Override
    public List<CartaoConsumo> findAllLivres() {
        final Query q = createQuery("select c from CartaoConsumo c where c.ativo = true and c.empresa = :empresa and c.contaGourmet is null order by c.numeroInterno, c.numeroExterno");
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        refreshCache(q);
        return q.getResultList();
    }

    @Override
    public List<CartaoConsumo> findAllEmUso() {
        final Query q = createQuery("select c from CartaoConsumo c where c.ativo = true and c.empresa = :empresa and c.contaGourmet is not null order by c.numeroInterno, c.numeroExterno");
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        refreshCache(q);
        return q.getResultList();
    }

    @Override
    public List<CartaoConsumo> findAllEmUso(CartaoConsumo cartao) {
        // Same as findAllEmUso() but drops cards that share the given card's numeroInterno; cartao
        // must be non-null.
        final Query q = createQuery("select c from CartaoConsumo c where c.ativo = true and c.empresa = :empresa and c.contaGourmet is not null and c.numeroInterno <> :num order by c.numeroInterno, c.numeroExterno");
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        q.setParameter("num", cartao.getNumeroInterno());
        refreshCache(q);
        return q.getResultList();
    }
    
    @Override
    public CartaoConsumo findNumeroInterno(Long numeroInterno) {
        // Unlike findByNumeroInterno, there is no catch: no match throws NoResultException and
        // several matches throw NonUniqueResultException.
        final Query q = createQuery("select c from CartaoConsumo c where c.ativo = true and c.empresa = :empresa and c.numeroInterno = :numeroInterno");
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        q.setParameter("numeroInterno", numeroInterno);
        refreshCache(q);
        return (CartaoConsumo) q.getSingleResult();
    }

    @Override
    public List<CartaoConsumo> findFiltro(String buscaNome) {

        // Native SQL that selects company cards linked from an open ContaGourmet whose name,
        // stripped of accents by UNACCENT and upper-cased, contains the search text.
        String sql = "SELECT m.* FROM CartaoConsumo m where m.empresa_id = ?empresa AND m.id  in (SELECT C.cartaoConsumo_id FROM ContaGourmet C WHERE upper(UNACCENT(C.nome)) like ?busca AND C.status = ?situacao)";

        final Query q = getEntityManager().createNativeQuery(sql, CartaoConsumo.class);
        // If normalizarString returns "ana", the pattern becomes "%ANA%", matching anywhere in the
        // name.
        q.setParameter("busca", "%" + FormatterHelper.normalizarString(buscaNome).toUpperCase() + "%");
        // Passed as the text ABERTA, the name of the enum constant the JPQL queries bind.
        q.setParameter("situacao", "ABERTA");
        // The native SQL compares empresa_id, so the company's id is bound rather than the entity.
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());

        return q.getResultList();
    }

    @Override
    public Long findProximoNumero() {

        Long nextNumber =1l;

        // Asks the database function getproximocodigo for the next numerointerno of cartaoconsumo;
        // the result is read as a String.
        String q = "select * from getproximocodigo('cartaoconsumo', 'numerointerno')";

        final Query query = getEntityManager().createNativeQuery(q);
        query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

        String result = (String) query.getSingleResult();

        // A null result falls back to 1; otherwise the text is parsed, so "42" becomes 42, and
        // non-numeric text throws NumberFormatException.
        if(result == null){
            return nextNumber;
        }else{
        return Long.parseLong(result);
        }

    }
}
