/*
 * Saves, deletes and reads PercursoManifesto entities through the inherited entity manager, using
 * persist when the id is null and merge otherwise; neither read is limited to a company.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.PercursoManifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.PercursoManifestoRepository;

import java.util.List;

import javax.persistence.TypedQuery;

public class PercursoManifestoRepositoryImpl extends EclipselinkRepository implements PercursoManifestoRepository {

    @Override
    @Transactional(log = true)
    public void saveOrUpdate(PercursoManifesto modelo) {
        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }
    }

    @Override
    @Transactional(log = true)
    public void delete(PercursoManifesto modelo) {
        getEntityManager().remove(modelo);
    }

    @Override
    public PercursoManifesto find(Long id) {
        String q = "select c from PercursoManifesto c where c.id = :id";
        TypedQuery<PercursoManifesto> query = getEntityManager().createQuery(q, PercursoManifesto.class);
        query.setParameter("id", id);
        // getSingleResult throws NoResultException for an unknown id, and that exception reaches
        // the caller because nothing here catches it.
        return query.getSingleResult();
    }

    @Override
    public List<PercursoManifesto> findAll() {
        // Returns every PercursoManifesto row, with no filter or ordering.
        String q = "select c from PercursoManifesto c";
        TypedQuery<PercursoManifesto> query = getEntityManager().createQuery(q, PercursoManifesto.class);
        return query.getResultList();
    }
}
