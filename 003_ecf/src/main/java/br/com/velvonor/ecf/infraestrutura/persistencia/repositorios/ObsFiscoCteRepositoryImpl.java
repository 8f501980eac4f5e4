/*
 * Saves, deletes and reads ObsFiscoCte records via the inherited entity manager. A null id leads
 * to persist and any other id to merge.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.ObsFiscoCte;
import br.com.velvonor.ecf.dominio.modelo.cte.ObsFiscoCteRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class ObsFiscoCteRepositoryImpl extends EclipselinkRepository implements ObsFiscoCteRepository {

    @Override
    @Transactional
    public void saveOrUpdate(ObsFiscoCte modelo) {

        if(modelo.getId() != null){
            getEntityManager().merge(modelo);
        }else{
            getEntityManager().persist(modelo);
        }
    }

    @Override
    @Transactional
    public void delete(ObsFiscoCte modelo) {

        // remove works only on a managed instance; nothing is merged beforehand.
        getEntityManager().remove(modelo);
    }

    @Override
    public ObsFiscoCte find(Long id) {

        try{

            Query q = getEntityManager().createQuery("select fc from ObsFiscoCte fc where fc.id = :id");
            q.setParameter("id", id);

            // No matching id produces a logged warning and a null result. The company is not
            // checked for this lookup.
            return (ObsFiscoCte)q.getSingleResult();

        }catch (final NoResultException e){
            log.warn("Não encontrou a observação do fisco do CT-e.", e);
            return null;
        }
    }

    @Override
    public List<ObsFiscoCte> findAll() {
        // Restricted to the logged company's records, returned in no set order.
        Query q = getEntityManager().createQuery("select fc from ObsFiscoCte fc where fc.empresa = :empresa");
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

        return q.getResultList();
    }
}
