/*
 * Saves, removes and reads the seals attached to a transport unit of an MDF-e manifest
 * (LacresUnidadeTransporte). Writes choose merge or persist by whether the id is set, and reads
 * are typed queries that are not limited to the logged-in empresa.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.LacresUnidadeTransporte;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.LacresUnidadeTransporteRepository;

import java.util.List;

import javax.persistence.TypedQuery;

public class LacresUnidadeTransporteRepositoryImpl extends EclipselinkRepository implements LacresUnidadeTransporteRepository {

    @Override
    @Transactional(log = true)
    public void saveOrUpdate(LacresUnidadeTransporte modelo) {

        // Only a null id is treated as new; any non-null id, even one never stored, goes through
        // merge.
        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }
    }

    @Override
    @Transactional(log = true)
    public void delete(LacresUnidadeTransporte modelo) {
        getEntityManager().remove(modelo);
    }

    @Override
    public LacresUnidadeTransporte find(Long id) {

        String q = "select c from LacresUnidadeTransporte c where c.id = :id";

        TypedQuery<LacresUnidadeTransporte> query = getEntityManager().createQuery(q, LacresUnidadeTransporte.class);
        query.setParameter("id", id);

        // An unknown id throws NoResultException rather than yielding null.
        return query.getSingleResult();
    }

    @Override
    public List<LacresUnidadeTransporte> findAll() {

        // Returns every row, whatever its empresa or manifest.
        String q = "select c from LacresUnidadeTransporte c";

        TypedQuery<LacresUnidadeTransporte> query = getEntityManager().createQuery(q, LacresUnidadeTransporte.class);

        return query.getResultList();
    }

}
