/*
 * Saves and reads HistoricoConexaoCaixa rows, each linking a Usuario and a Caixa and carrying a
 * dataDesconexao column. find reads through a separate entity manager obtained from
 * VelvonorEntityManager, and findAll is limited to the logged-in company.
 * findHistoricoCaixaUsuario uses native SQL to locate the record for a user and register whose
 * dataDesconexao is still empty. Single lookups turn a missing row into null instead of an
 * exception.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.caixa.HistoricoConexaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.caixa.HistoricoConexaoCaixaRepository;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.VelvonorEntityManager;

import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class HistoricoConexaoCaixaRepositoryImpl extends EclipselinkRepository
      implements HistoricoConexaoCaixaRepository {

   @Override
   @Transactional(log = true)
   public void saveOrUpdate(HistoricoConexaoCaixa modelo) {
      if (modelo.getId() != null)
         this.getEntityManager().merge(modelo);
      else
         this.getEntityManager().persist(modelo);
   }

   @Override
   @Transactional(log = true)
   public void delete(HistoricoConexaoCaixa modelo) {
      this.getEntityManager().remove(modelo);
   }

   @Override
   public HistoricoConexaoCaixa find(Long id) {
      try {
         // This lookup uses VelvonorEntityManager.getIsolatedEntityManager() rather than the
         // inherited getEntityManager(). setMaxResults(1) caps the result so that getSingleResult
         // sees at most one row.
         Query q = VelvonorEntityManager.getIsolatedEntityManager().createQuery("select h from HistoricoConexaoCaixa h where h.id = :id");
         q.setParameter("id", id);
         q.setMaxResults(1);
         return (HistoricoConexaoCaixa) q.getSingleResult();
      } catch (javax.persistence.NoResultException e) {
         log.info("Nenhum produto encontrado com esse id " + id);
         log.debug(e);
         return null;
      }
   }

   @Override
   public List<HistoricoConexaoCaixa> findAll() {
      try {
         Query q = getEntityManager().createQuery("select h from HistoricoConexaoCaixa h where  h.empresa = :empresa");
         q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
         refreshCache(q);
         return q.getResultList();
      } catch (javax.persistence.NoResultException e) {
         return Lists.newArrayList();
      }
   }

   @Override
   public HistoricoConexaoCaixa findHistoricoCaixaUsuario(Usuario usuario, Caixa caixa) {
      try {
         // The native SQL binds the raw ids of both entities through named ?-parameters, and
         // passing HistoricoConexaoCaixa.class maps the rows back to entities. A null usuario or
         // caixa fails at getId before the query runs.
         Query q = getEntityManager().createNativeQuery(
               "select h.* from HistoricoConexaoCaixa h where usuario_id = ?usuario and caixa_id = ?caixa and dataDesconexao is null", HistoricoConexaoCaixa.class);
         q.setParameter("usuario", usuario.getId());
         q.setParameter("caixa", caixa.getId());
         // Only rows with a null dataDesconexao match. If more than one such row exists for the
         // pair, getSingleResult throws NonUniqueResultException, which is not caught here.
         return (HistoricoConexaoCaixa) q.getSingleResult();
      } catch (NoResultException e) {
         log.info("N\u00e3o foi encontrados hist\u00f3ricos");
         return null;
      }
   }
}
