/*
 * Stores CertificadoDigital entities and finds them by id or by company id. Saving picks persist
 * or merge by id under @Transactional. The company lookups return null instead of throwing when
 * nothing is found.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigital;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigitalRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class CertificadoDigitalRepositoryImpl extends EclipselinkRepository
        implements CertificadoDigitalRepository {

    @Override
    @Transactional
    public void saveOrUpdate(CertificadoDigital modelo) {

        // A non-null id is merged onto the stored row; a null id is persisted as new.
        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }
    }

    @Override
    @Transactional
    public void delete(CertificadoDigital modelo) {
        getEntityManager().remove(modelo);
    }

    @Override
    public CertificadoDigital find(Long id) {
        // No match for the id throws NoResultException, which is not caught.
        final Query q = createQuery("select c from CertificadoDigital c where c.id = :id");
        q.setParameter("id", id);

        return (CertificadoDigital) q.getSingleResult();
    }

    @Override
    public List<CertificadoDigital> findAll() {
        try {
            // Filters by the id of EmpresaHelper.getEmpresaLogada(). Any exception, not only a
            // missing result, is logged and returned as null, while no match gives an empty list.
            final Query q = createQuery("select c from CertificadoDigital c where c.empresa.id = :id");
            q.setParameter("id", EmpresaHelper.getEmpresaLogada().getId());
            return q.getResultList();
        } catch (final Exception e) {
            log.warn("Não foi encontrado nenhum certificado digital cadastrado no sistema");
            log.debug(e);
            return null;
        }
    }

    @Override
    public CertificadoDigital findByEmpresa(Long id) {
        try {
            // Expects at most one certificate per company: none gives null, while more than one
            // throws NonUniqueResultException, which the catch does not handle.
            final Query q = createQuery("select c from CertificadoDigital c where c.empresa.id = :id");
            q.setParameter("id", id);

            return (CertificadoDigital) q.getSingleResult();
            
        } catch (final NoResultException e) {
            log.warn("Não foi encontrado nenhum certificado digital cadastrado para a empresa logada");
            return null;
        }
    }

}
