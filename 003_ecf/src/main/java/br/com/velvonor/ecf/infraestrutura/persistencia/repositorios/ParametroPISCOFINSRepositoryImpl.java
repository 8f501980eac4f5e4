/*
 * Stores and reads PIS/COFINS tax parameters (ParametroPISCOFINS) that hang off a ParametroNCM.
 * Two lookups return the row with the newest dataVigencia for a ParametroNCM, one without a date
 * limit and one up to a given date. When nothing is found they log the NCM number, which they
 * fetch through ParametroNCMService, and return null.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.services.ParametroNCMService;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroNCM;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm.ParametroPISCOFINS;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm.ParametroPISCOFINSRepository;

import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class ParametroPISCOFINSRepositoryImpl extends EclipselinkRepository implements ParametroPISCOFINSRepository {

    /**
     * Each repository instance creates its own service. It is used only to get the NCM number for
     * the no-result warning.
     */
    private ParametroNCMService parametroNcmService = new ParametroNCMService();
    
    @Override
    @Transactional(log = true)
    public void saveOrUpdate(ParametroPISCOFINS modelo) {
        // A null id means a new row, so it is persisted. Otherwise the state is merged.
        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }
    }

    @Override
    @Transactional
    public void delete(ParametroPISCOFINS modelo) {
        getEntityManager().remove(modelo);
    }

    @Override
    public ParametroPISCOFINS find(Long id) {
        Query q = getEntityManager().createQuery("select t from ParametroPISCOFINS t where t.id = :id");
        q.setParameter("id", id);
        return (ParametroPISCOFINS) q.getSingleResult();
    }

    @Override
    public List<ParametroPISCOFINS> findAll() {
        // Casting to bigint makes the order numeric, so id 9 comes before 10.
        final String query = "select t from ParametroPISCOFINS t order by cast(t.ncm.id as bigint)";
        final TypedQuery<ParametroPISCOFINS> q = createTypedQuery(query, ParametroPISCOFINS.class);
        return q.getResultList();
    }

    @Override
    public ParametroPISCOFINS getUltimoParametroPISCOFINS(ParametroNCM parametroNcm) {
        try{
            // Returns the newest dataVigencia for the ParametroNCM id, with no date limit.
            final Query q = getEntityManager().createQuery("select t from ParametroPISCOFINS t where t.parametroNcm.id = :id_parametroncm order by t.dataVigencia desc");
            q.setParameter("id_parametroncm", parametroNcm.getId());
            q.setMaxResults(1);
            return (ParametroPISCOFINS) q.getSingleResult();
        }catch (NoResultException e) {
            // Building this message calls the service to get the NCM, so the no-result path
            // performs one more lookup.
            log.warn("Nenhuma tributação de PIS/COFINS encontrada para o NCM " +  parametroNcmService.getNcm(parametroNcm).getNumero() + ". Verifique isso imediatamente!");
            log.debug(e);
            return null;
        }
    }

    @Override
    public ParametroPISCOFINS getParametroPISCOFINSVigencia(ParametroNCM parametroNcm, Date vigencia) {
        try{
            // A null ParametroNCM returns null before any query runs.
            if(parametroNcm == null){
                return null;
            }
            // Returns the latest dataVigencia not after the given date, so a parameter that starts
            // later than vigencia is not chosen.
            final Query q = getEntityManager().createQuery("select t from ParametroPISCOFINS t where t.parametroNcm.id = :parametroNcm and t.dataVigencia <= :vigencia order by t.dataVigencia desc");
            q.setParameter("parametroNcm", parametroNcm.getId());
            q.setParameter("vigencia", vigencia);
            q.setMaxResults(1);
            return (ParametroPISCOFINS) q.getSingleResult();
        }catch (NoResultException e) {
            log.warn("Nenhuma tributação de PIS/COFINS encontrada para o NCM " +  parametroNcmService.getNcm(parametroNcm).getNumero() + ". Verifique isso imediatamente!");
            log.debug(e);
            return null;
        }
    }
   
}
