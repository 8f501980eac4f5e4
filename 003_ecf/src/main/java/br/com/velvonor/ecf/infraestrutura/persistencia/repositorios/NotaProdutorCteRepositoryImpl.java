/*
 * Saves, deletes and reads NotaProdutorCte records through the inherited entity manager. A null id
 * means persist and any other id means merge, and findAll lists only the logged company's records.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.NotaProdutorCte;
import br.com.velvonor.ecf.dominio.modelo.cte.NotaProdutorCteRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class NotaProdutorCteRepositoryImpl extends EclipselinkRepository implements NotaProdutorCteRepository {

    @Override
    @Transactional
    public void saveOrUpdate(NotaProdutorCte modelo) {

        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }
    }

    @Override
    @Transactional
    public void delete(NotaProdutorCte modelo) {
        // remove expects a managed instance; this method does not merge first.
        getEntityManager().remove(modelo);
    }

    @Override
    public NotaProdutorCte find(Long id) {

        try{

            final Query q = getEntityManager().createQuery("select n from NotaProdutorCte n where n.id = :id");
            q.setParameter("id", id);

            // A missing id is logged as a warning with its exception, and null is returned. The id
            // lookup does not filter by company.
            return (NotaProdutorCte)q.getSingleResult();

        }catch (final NoResultException e){
            log.warn("Não encontrou a nota fiscal do cte.", e);
            return null;
        }

    }

    @Override
    public List<NotaProdutorCte> findAll() {
        final Query q = getEntityManager().createQuery("select n from NotaProdutorCte n where n.empresa = :empresa");
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

        return q.getResultList();
    }
}
