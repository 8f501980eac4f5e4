/*
 * Saves and queries HistoricoKmVeiculo readings for VeiculoCte vehicles. The list queries are
 * limited to the company from EmpresaHelper.getEmpresaLogada(). getUltimaKmVeiculo also accepts
 * readings stored under other companies when the vehicle has todasEmpresas set. find and
 * getUltimaKmVeiculo turn an empty result into null after logging it.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.HistoricoKmVeiculo;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.HistoricoKmVeiculoRepository;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.VeiculoCte;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class HistoricoKmVeiculoRepositoryImpl extends EclipselinkRepository implements HistoricoKmVeiculoRepository {

   @Override
   @Transactional(log = true)
   public void saveOrUpdate(HistoricoKmVeiculo modelo) {
      if (modelo.getId() != null)
         this.getEntityManager().merge(modelo);
      else
         this.getEntityManager().persist(modelo);
   }

   @Override
   @Transactional
   public void delete(HistoricoKmVeiculo modelo) {
      this.getEntityManager().remove(modelo);
   }

   @Override
   public HistoricoKmVeiculo find(Long id) {
      try {
         Query q = getEntityManager().createQuery("select h from HistoricoKmVeiculo h where h.id = :id");
         q.setParameter("id", id);
         return (HistoricoKmVeiculo) q.getSingleResult();
      } catch (javax.persistence.NoResultException e) {
         log.warn("Não encontrou o histórico de veículo.", e);
         return null;
      }
   }

   @Override
   public List<HistoricoKmVeiculo> findAll() {
      // Only readings stored under the logged-in company are returned, in no stated order.
      Query q = getEntityManager().createQuery("select h from HistoricoKmVeiculo h where h.empresa = :empresa");
      q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
      return q.getResultList();
   }

   @Override
   public List<HistoricoKmVeiculo> getHistoricoVeiculo(VeiculoCte veiculo) {
      Query q = getEntityManager().createQuery("select h from HistoricoKmVeiculo h where h.veiculo = :veiculo and h.empresa = :empresa");
      q.setParameter("veiculo", veiculo);
      q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
      return q.getResultList();
   }

   @Override
   public Long getUltimaKmVeiculo(VeiculoCte veiculo) {
      try {
         // Ordering by quilometragem descending and keeping one row gives the highest reading, not
         // the most recent by date. Readings of 1200 and 980 return 1200 whatever order they were
         // saved in.
         Query q = getEntityManager()
            .createQuery("select h.quilometragem from HistoricoKmVeiculo h where h.veiculo = :veiculo and (h.empresa = :empresa or h.veiculo.todasEmpresas = true) order by h.quilometragem desc");
         q.setParameter("veiculo", veiculo);
         q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
         q.setMaxResults(1);
         // The selected column is cast straight to Long. A vehicle with no readings ends in the
         // NoResultException branch and returns null.
         return (Long) q.getSingleResult();
      } catch (javax.persistence.NoResultException e) {
         log.info("Não foi possível encontrar a ultima km do veículo informado. Provavelmente não existe histórico para o mesmo!");
         log.debug(e);
         return null;
      }
   }
}
