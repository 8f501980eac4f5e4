/*
 * Saves, deletes and reads NumeroDuplicata records, using persist when the id is null and merge
 * otherwise.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.duplicata.NumeroDuplicata;
import br.com.velvonor.ecf.dominio.modelo.duplicata.NumeroDuplicataRepository;

import java.util.List;

import javax.persistence.Query;

public class NumeroDuplicataRepositoryImpl extends EclipselinkRepository implements NumeroDuplicataRepository {

    @Transactional
    @Override
    public void saveOrUpdate(NumeroDuplicata modelo) {
        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }
    }

    @Transactional
    @Override
    public void delete(NumeroDuplicata modelo) {
        getEntityManager().remove(modelo);
    }

    @Override
    public NumeroDuplicata find(Long id) {
        Query query = getEntityManager().createQuery("select n from NumeroDuplicata n where N.id = :id ");

        query.setParameter("id", id);

        // Unlike the CT-e repositories alongside it, a missing id is not caught here, so
        // getSingleResult throws NoResultException.
        return (NumeroDuplicata)query.getSingleResult();
    }

    @Override
    public List<NumeroDuplicata> findAll() {
        // This query has no company filter and returns every stored NumeroDuplicata.
        Query query = getEntityManager().createQuery("select n from NumeroDuplicata n");

        return query.getResultList();
    }
}
