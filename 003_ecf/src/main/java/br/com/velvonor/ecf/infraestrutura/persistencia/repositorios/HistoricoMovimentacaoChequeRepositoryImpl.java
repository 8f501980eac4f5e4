/*
 * Saves, removes and reads HistoricoMovimentacaoCheque records with the inherited entity manager,
 * with no company filter on any query.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.HistoricoMovimentacaoCheque;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.HistoricoMovimentacaoChequeRepository;

import java.util.List;

import javax.persistence.Query;

public class HistoricoMovimentacaoChequeRepositoryImpl extends EclipselinkRepository implements HistoricoMovimentacaoChequeRepository {

   @Override
   @Transactional(log = true)
   public void saveOrUpdate(HistoricoMovimentacaoCheque modelo) {
      // A null id means the record is new and goes to persist. Any other id is merged.
      if (modelo.getId() == null)
         this.getEntityManager().persist(modelo);
      else
         this.getEntityManager().merge(modelo);
   }

   @Override
   @Transactional
   public void delete(HistoricoMovimentacaoCheque modelo) {
      this.getEntityManager().remove(modelo);
   }

   @Override
   public HistoricoMovimentacaoCheque find(Long id) {
      // EntityManager.find returns null rather than throwing when no row has this id.
      return this.getEntityManager().find(HistoricoMovimentacaoCheque.class, id);
   }

   @Override
   public List<HistoricoMovimentacaoCheque> findAll() {
      String query = "select c from HistoricoMovimentacaoCheque c";
      // The query text goes through the inherited createQuery helper rather than straight to the
      // entity manager, and every row is returned unsorted.
      Query q = createQuery(query);
      return q.getResultList();
   }
}
