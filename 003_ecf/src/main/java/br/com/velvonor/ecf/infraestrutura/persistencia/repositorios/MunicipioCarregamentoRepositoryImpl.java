package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.MunicipioCarregamento;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.MunicipioCarregamentoRepository;

import java.util.List;

import javax.persistence.TypedQuery;

/**
 * Repository for loading municipalities of a manifesto, with no company filter.
 */
public class MunicipioCarregamentoRepositoryImpl extends EclipselinkRepository implements MunicipioCarregamentoRepository {

    @Override
    @Transactional(log = true)
    public void saveOrUpdate(MunicipioCarregamento modelo) {
        // A non-null id means an existing row to merge; otherwise persist.
        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }
    }

    @Override
    @Transactional(log = true)
    public void delete(MunicipioCarregamento modelo) {
        getEntityManager().remove(modelo);
    }

    @Override
    public MunicipioCarregamento find(Long id) {
        String q = "select c from MunicipioCarregamento c where c.id = :id";
        TypedQuery<MunicipioCarregamento> query = getEntityManager().createQuery(q, MunicipioCarregamento.class);
        query.setParameter("id", id);

        // Throws NoResultException for an unknown id rather than returning null.
        return query.getSingleResult();
    }

    @Override
    public List<MunicipioCarregamento> findAll() {
        String q = "select c from MunicipioCarregamento c";
        TypedQuery<MunicipioCarregamento> query = getEntityManager().createQuery(q, MunicipioCarregamento.class);
        // Returns every row in the table, with no filter and no ordering.
        return query.getResultList();
    }
}
