/*
 * Saves, deletes and reads ObsContribuinteCte records through the entity manager from
 * EclipselinkRepository. A record is inserted when its id is null and merged otherwise.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.ObsContribuinteCte;
import br.com.velvonor.ecf.dominio.modelo.cte.ObsContribuinteCteRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class ObsContribuinteCteRepositoryImpl extends EclipselinkRepository implements ObsContribuinteCteRepository {

    @Override
    @Transactional
    public void saveOrUpdate(ObsContribuinteCte modelo) {

        if(modelo.getId() != null){
            getEntityManager().merge(modelo);
        }else{
            getEntityManager().persist(modelo);
        }
    }

    @Override
    @Transactional
    public void delete(ObsContribuinteCte modelo) {
        // Expects a managed instance, because no merge happens before remove.
        getEntityManager().remove(modelo);
    }

    @Override
    public ObsContribuinteCte find(Long id) {

        try{

            final Query q = getEntityManager().createQuery("select cc from ObsContribuinteCte cc where cc.id = :id");
            q.setParameter("id", id);

            // When no observation has the id, a warning is logged with the exception and null is
            // returned. This lookup ignores the company.
            return (ObsContribuinteCte)q.getSingleResult();

        }catch (final NoResultException e){
            log.warn("Não encontrou a observação de contribuinte do CT-e.", e);
            return null;
        }
    }

    @Override
    public List<ObsContribuinteCte> findAll() {
        // Lists only the logged company's observations; the query sets no order.
        final Query q = getEntityManager().createQuery("select cc from ObsContribuinteCte cc where cc.empresa = :empresa");
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

        return q.getResultList();
    }
}
