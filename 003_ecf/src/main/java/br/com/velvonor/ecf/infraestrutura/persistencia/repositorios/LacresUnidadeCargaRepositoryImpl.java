/*
 * Saves, removes and reads the seals attached to a load unit of an MDF-e manifest
 * (LacresUnidadeCarga). Writes use merge or persist depending on the id, and the typed queries do
 * no empresa filtering.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.LacresUnidadeCarga;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.LacresUnidadeCargaRepository;

import java.util.List;

import javax.persistence.TypedQuery;

public class LacresUnidadeCargaRepositoryImpl extends EclipselinkRepository implements LacresUnidadeCargaRepository {

    @Override
    @Transactional(log = true)
    public void saveOrUpdate(LacresUnidadeCarga modelo) {

        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }
    }

    @Override
    @Transactional(log = true)
    public void delete(LacresUnidadeCarga modelo) {
        // remove accepts only a managed entity, so callers must pass an instance loaded in the
        // current persistence context.
        getEntityManager().remove(modelo);
    }

    @Override
    public LacresUnidadeCarga find(Long id) {

        String q = "select c from LacresUnidadeCarga c where c.id = :id";

        TypedQuery<LacresUnidadeCarga> query = getEntityManager().createQuery(q, LacresUnidadeCarga.class);
        query.setParameter("id", id);

        // When no row has this id, getSingleResult throws NoResultException to the caller.
        return query.getSingleResult();
    }

    @Override
    public List<LacresUnidadeCarga> findAll() {

        String q = "select c from LacresUnidadeCarga c";

        TypedQuery<LacresUnidadeCarga> query = getEntityManager().createQuery(q, LacresUnidadeCarga.class);

        return query.getResultList();
    }

}
