/*
 * Stores and reads LoteNfse entities and computes the next lot number for the logged company.
 * findProximoLote runs native SQL over the notafiscal tables rather than JPQL. It joins lots to
 * their service notes so that the notes' emission environment can be filtered.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.LoteNfse;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.LoteNfseRepository;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;

import java.util.List;

import javax.persistence.Query;

public class LoteNfseRepositoryImpl extends EclipselinkRepository implements LoteNfseRepository {

  @Override
  @Transactional(log = true)
  public void saveOrUpdate(LoteNfse modelo) {
    if (modelo.getId() != null) {
      getEntityManager().merge(modelo);
    } else {
      getEntityManager().persist(modelo);
    }
  }

  @Override
  public void delete(LoteNfse modelo) {
  }

  @Override
  public LoteNfse find(Long id) {
    Query q = getEntityManager().createQuery("select l from LoteNfse l where l.id = :id");
    q.setParameter("id", id);
    return (LoteNfse) q.getSingleResult();
  }

  @Override
  public List<LoteNfse> findAll() {
    try {
      // This lists lots of every company and environment, unlike findProximoLote.
      Query q = getEntityManager().createQuery("select l from LoteNfse l");
      return q.getResultList();
    } catch (Exception e) {
      log.info("Nenhum lote encontrado. Já foram lançadas NFS-e?");
      log.debug(e);
      return null;
    }
  }

  @Override
  public Long findProximoLote(AmbienteNFSeEnum ambiente) {
    Long nextNumber = 1L;

    // The query takes the highest numeroLote among the logged company's lots that contain at least
    // one note emitted in the given environment; the inner join leaves out lots with no notes. The
    // enum is written into the SQL text through its toString.
    String q =
        new StringBuilder()
            .append(
                " select max(c.numeroLote)      from notafiscal.LoteNfse c     inner join notafiscal.notafiscalservico n on n.lotenfse_id = c.id   where c.empresa_id = ")
            .append(EmpresaHelper.getEmpresaLogada().getId())
            .append("    and n.ambienteEmissao = '").append(ambiente).append("'")
            .toString();

    Query query = getEntityManager().createNativeQuery(q);
    Long result = (Long) query.getSingleResult();
    // With no matching lot, MAX returns null and numbering starts at 1. Otherwise the result is
    // the maximum plus one: 41 gives 42.
    if (result == null) {
      return nextNumber;
    }

    return result + nextNumber;
  }
}
