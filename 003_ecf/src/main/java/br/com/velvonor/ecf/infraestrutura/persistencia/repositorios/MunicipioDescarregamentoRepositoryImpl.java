package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.MunicipioDescarregamento;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.MunicipioDescarregamentoRepository;

import java.util.List;

import javax.persistence.TypedQuery;

/**
 * Repository for unloading municipalities of a manifesto, with no company filter.
 */
public class MunicipioDescarregamentoRepositoryImpl extends EclipselinkRepository implements MunicipioDescarregamentoRepository {

    @Override
    @Transactional(log = true)
    public void saveOrUpdate(MunicipioDescarregamento modelo) {
        // Existing rows (non-null id) are merged; new ones are persisted.
        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }
    }

    @Override
    @Transactional(log = true)
    public void delete(MunicipioDescarregamento modelo) {
        getEntityManager().remove(modelo);
    }

    @Override
    public MunicipioDescarregamento find(Long id) {
        String q = "select c from MunicipioDescarregamento c where c.id = :id";
        TypedQuery<MunicipioDescarregamento> query = getEntityManager().createQuery(q, MunicipioDescarregamento.class);
        query.setParameter("id", id);
        // An unknown id makes getSingleResult throw NoResultException.
        return query.getSingleResult();
    }

    @Override
    public List<MunicipioDescarregamento> findAll() {
        String q = "select c from MunicipioDescarregamento c";
        TypedQuery<MunicipioDescarregamento> query = getEntityManager().createQuery(q, MunicipioDescarregamento.class);
        // Returns all rows, unfiltered and unordered.
        return query.getResultList();
    }
}
