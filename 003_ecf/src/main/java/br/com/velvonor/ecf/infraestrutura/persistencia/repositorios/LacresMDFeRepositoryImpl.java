/*
 * Saves, removes and reads the seals of an MDF-e manifest (LacresMDFe). Reads use typed queries
 * with no empresa filter, so findAll returns every stored seal. find throws NoResultException
 * instead of returning null when the id is absent.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.LacresMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.LacresMDFeRepository;

import java.util.List;

import javax.persistence.TypedQuery;

public class LacresMDFeRepositoryImpl extends EclipselinkRepository implements LacresMDFeRepository {

    @Override
    @Transactional(log = true)
    public void saveOrUpdate(LacresMDFe modelo) {

        // A set id means an existing row to merge into; otherwise the seal is inserted with
        // persist.
        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }
    }

    @Override
    @Transactional(log = true)
    public void delete(LacresMDFe modelo) {
        getEntityManager().remove(modelo);
    }

    @Override
    public LacresMDFe find(Long id) {

        String q = "select c from LacresMDFe c where c.id = :id";

        TypedQuery<LacresMDFe> query = getEntityManager().createQuery(q, LacresMDFe.class);
        query.setParameter("id", id);

        return query.getSingleResult();
    }

    @Override
    public List<LacresMDFe> findAll() {

        // There is no where clause, so seals of all manifests and empresas are returned together.
        String q = "select c from LacresMDFe c";

        TypedQuery<LacresMDFe> query = getEntityManager().createQuery(q, LacresMDFe.class);

        return query.getResultList();
    }

}
