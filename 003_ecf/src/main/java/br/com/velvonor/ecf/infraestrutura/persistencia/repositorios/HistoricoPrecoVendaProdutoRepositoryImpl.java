/*
 * Saves and queries HistoricoPrecoVendaProduto rows, each tied to a Produto and a data, and
 * optionally to a NotaFiscalEntrada. findAll and retornaHistoricoByProduto are limited to the
 * company from EmpresaHelper.getEmpresaLogada() and return rows newest first.
 * findUltimoPrecoProduto and findHistoricosByNotaFiscalEntrada apply no company filter. Deleting
 * merges a detached instance before removing it.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoPrecoVendaProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoPrecoVendaProdutoRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class HistoricoPrecoVendaProdutoRepositoryImpl extends EclipselinkRepository implements HistoricoPrecoVendaProdutoRepository {

   @Override
   @Transactional(log = true)
   public void saveOrUpdate(HistoricoPrecoVendaProduto modelo) {
      if (modelo.getId() != null)
         this.getEntityManager().merge(modelo);
      else
         this.getEntityManager().persist(modelo);
   }

   @Override
   @Transactional
   public void delete(HistoricoPrecoVendaProduto modelo) {
      // remove rejects detached instances, so one not in the persistence context is merged first
      // and the managed copy is removed.
      if (!getEntityManager().contains(modelo))
         modelo = this.getEntityManager().merge(modelo);
      this.getEntityManager().remove(modelo);
   }

   @Override
   public HistoricoPrecoVendaProduto find(Long id) {
      Query q = this.getEntityManager().createQuery("select d from HistoricoPrecoVendaProduto d where d.id = :id");
      q.setParameter("id", id);
      // getSingleResult throws NoResultException when the id is absent, and the exception
      // propagates to the caller.
      return (HistoricoPrecoVendaProduto) q.getSingleResult();
   }

   @Override
   public List<HistoricoPrecoVendaProduto> findAll() {
      TypedQuery<HistoricoPrecoVendaProduto> query =
         getEntityManager().createQuery("select d from HistoricoPrecoVendaProduto d  " +
            "where d.empresa = :empresa order by d.data desc", HistoricoPrecoVendaProduto.class);

      query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
      return query.getResultList();
   }

   @Override
   public List<HistoricoPrecoVendaProduto> retornaHistoricoByProduto(Produto p) {
      TypedQuery<HistoricoPrecoVendaProduto> query =
         getEntityManager().createQuery("select d from HistoricoPrecoVendaProduto d  " +
            "where d.empresa = :empresa and d.produto = :produto order by d.data desc", HistoricoPrecoVendaProduto.class);

      // Both the product and the logged-in company must match, so another company's prices for the
      // same product are left out.
      query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
      query.setParameter("produto", p);
      return query.getResultList();
   }

   @Override
   public HistoricoPrecoVendaProduto findUltimoPrecoProduto(Produto p) {
      try {
         Query q = getEntityManager().createQuery("select d from HistoricoPrecoVendaProduto d " +
            "where d.produto = :produto order by d.data desc, d.id desc");
         q.setParameter("produto", p);
         // Capping at one row lets getSingleResult return that row. A product with no history
         // throws NoResultException, which the catch turns into null.
         q.setMaxResults(1);
         return (HistoricoPrecoVendaProduto) q.getSingleResult();
      } catch (NoResultException e) {
         log.info("Não foi possível encontrar o último preço de venda do produto.");
         log.debug(e);
         return null;
      }
   }

   @Override
   public List<HistoricoPrecoVendaProduto> findHistoricosByNotaFiscalEntrada(NotaFiscalEntrada nota) {
      TypedQuery<HistoricoPrecoVendaProduto> query =
         getEntityManager().createQuery("select d from HistoricoPrecoVendaProduto d " +
            "where d.notaFiscalEntrada = :nota order by d.data desc", HistoricoPrecoVendaProduto.class);
      query.setParameter("nota", nota);
      return query.getResultList();
   }
}
