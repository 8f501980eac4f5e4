/*
 * Reads and writes NCM tax parameters (ParametroNCM) through the inherited JPA entity manager.
 * Several lookups pick one row by NCM number, exceção and date, taking the latest dataVigencia
 * through descending order and a one-row limit. A lookup that finds nothing is logged as a warning
 * and returns null or an empty list. A native SQL query also reads the highest version number
 * across the NCM, IPI, ICMS and PIS/COFINS parameter tables.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroNCM;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroNCMRepository;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class ParametroNCMRepositoryImpl extends EclipselinkRepository implements ParametroNCMRepository {

    @Override
    @Transactional(log = true)
    public void saveOrUpdate(ParametroNCM modelo) {
        // A null id means a new row, so it is persisted. Otherwise the state is merged onto a
        // managed copy.
        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }
    }

    @Override
    @Transactional
    public void delete(ParametroNCM modelo) {
        // The argument must already be managed by this entity manager, because remove rejects
        // detached entities.
        getEntityManager().remove(modelo);
    }

    @Override
    public ParametroNCM find(Long id) {
        Query q = getEntityManager().createQuery("select t from ParametroNCM t where t.id = :id");
        q.setParameter("id", id);
        // The EclipseLink refresh hint reloads the row from the database instead of serving a
        // cached copy. The one-row limit keeps getSingleResult from failing on repeated ids.
        q.setHint("eclipselink.refresh", "True");
        q.setMaxResults(1);
        return (ParametroNCM) q.getSingleResult();
    }

    @Override
    public List<ParametroNCM> findAll() {
        // Returns the rows of every company, ordered by numeroNcm.
        Query q = getEntityManager().createQuery("select t from ParametroNCM t order by t.numeroNcm");
        return q.getResultList();
    }

    @Override
    public ParametroNCM getByNcm(NCM ncm) {
        try {
            // The latest vigência wins. The exceção must match exactly, and a null exceção on the
            // NCM matches rows whose exceção is null.
            Query q = ncm.getExcecao() == null
                    ? getEntityManager().createQuery("select t from ParametroNCM t where t.numeroNcm = :numeroNcm and t.excecaoNcm is null order by t.dataVigencia DESC")
                    : getEntityManager().createQuery("select t from ParametroNCM t where t.numeroNcm = :numeroNcm and t.excecaoNcm = :excecaoNcm order by t.dataVigencia DESC");
            q.setParameter("numeroNcm", ncm.getNumero());
            // Only the second query has the :excecaoNcm placeholder, so the parameter is bound
            // only in that case. JPA throws when asked to bind a name the query lacks.
            if (ncm.getExcecao() != null) {
                q.setParameter("excecaoNcm", ncm.getExcecao());
            }
            q.setMaxResults(1);
            return (ParametroNCM) q.getSingleResult();
        } catch (NoResultException e) {
            log.warn(String.format("Nenhuma tributação encontrada para o NCM [%s]. Verifique isso imediatamente!", String.valueOf(ncm)), e);
            return null;
        }
    }

    @Override
    public BigDecimal getUltimaVersaoParametro() {
        try {
            // Native SQL casts each versao from the four parameter tables to numeric before taking
            // max and leaves out null versions. With versions 3 and 12 the result is 12, whereas
            // text ordering would give 3.
            String query = " select max(cast(x.versao as numeric)) from ((select  p.versao from ParametroNCM p where p.versao is not null)  union all   (select  ipi.versao from ParametroIPI ipi where ipi.versao is not null)  union all   (select  icms.versao from ParametroICMS icms where icms.versao is not null)  union all   (select  piscofins.versao from ParametroPISCOFINS piscofins where piscofins.versao is not null)) x";

            
            Query q = getEntityManager().createNativeQuery(query);
            // The numeric aggregate comes back as a BigDecimal. When no row has a versao, max
            // yields a single null and the method returns null.
            return (BigDecimal) q.getSingleResult();
        } catch (NoResultException e) {
            log.warn("Nenhuma tributação encontrada. Verifique isso imediatamente!");
            log.debug(e);
            return null;
        }catch (Exception e) {
            // Any other failure, such as a versao that cannot be cast to numeric, is logged and
            // also returns null.
            log.error("Erro ao consultar a ultima versao dos parametros de NCM" , e);
            return null;
        }
    }

    @Override
    public List<ParametroNCM> getParametrizacoesNCM(NCM ncm) {
        try {
            // Returns all rows for the NCM number and exceção across every company, with the
            // oldest dataInicial first.
            Query q = getEntityManager().createQuery("select t from ParametroNCM t where t.numeroNcm = :numeroNcm and t.excecaoNcm = :excecaoNcm order by t.dataInicial ASC");
            q.setParameter("numeroNcm", ncm.getNumero());
            q.setParameter("excecaoNcm", ncm.getExcecao());
            // getResultList returns an empty list when nothing matches.
            return (List<ParametroNCM>) q.getResultList();
        } catch (NoResultException e) {
            log.warn("Nenhuma tributação encontrada para o NCM " + ncm.toString() + ". Verifique isso imediatamente!");
            log.debug(e);
            return Lists.newArrayList();
        }
    }

    @Override
    public List<ParametroNCM> findPosteriores(NCM ncm, Date datainicial) {
        try {
            // Returns only the logged-in company's rows whose dataVigencia is strictly after the
            // given date. The list is not ordered.
            Query q = getEntityManager().createQuery("select t from ParametroNCM t where t.numeroNcm = :numeroNcm and t.excecaoNcm = :excecaoNcm and t.empresa = :empresa and t.dataVigencia > :datainicial");
            q.setParameter("numeroNcm", ncm.getNumero());
            q.setParameter("excecaoNcm", ncm.getExcecao());
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
            q.setParameter("datainicial", datainicial);
            return (List<ParametroNCM>) q.getResultList();
        } catch (NoResultException e) {
            log.warn("Nenhuma tributação encontrada para o NCM " + ncm.toString() + ". Verifique isso imediatamente!");
            log.debug(e);
            return Lists.newArrayList();
        }

    }

    @Override
    public ParametroNCM findParametroEmVigencia(String ncm, Date data, String excecao) {
        // A null NCM returns null without running any query.
        if (ncm == null) {
            log.warn("O NCM do produto está nulo!");
            return null;
        }

        try {
            // A null or empty exceção accepts rows whose exceção is null or empty.
            if (excecao == null || excecao.isEmpty()) {
                Query q = getEntityManager().createQuery("select t from ParametroNCM t where t.numeroNcm = :numeroNcm and (t.excecaoNcm is null OR t.excecaoNcm = '') and t.dataVigencia <= :data order by t.dataVigencia DESC");
                q.setParameter("numeroNcm", ncm);
                q.setParameter("data", data);
                q.setMaxResults(1);
                return (ParametroNCM) q.getSingleResult();
            } else {
                // With an exceção, rows that have no exceção also qualify, and the latest
                // dataVigencia not after the date wins. If the generic row starts later than the
                // row for this exceção, the generic row is returned.
                Query q = getEntityManager().createQuery("select t from ParametroNCM t where t.numeroNcm = :numeroNcm and (t.excecaoNcm is null OR t.excecaoNcm = :excecaoNcm) and t.dataVigencia <= :data order by t.dataVigencia DESC");
                q.setParameter("numeroNcm", ncm);
                q.setParameter("excecaoNcm", excecao);
                q.setParameter("data", data);
                q.setMaxResults(1);
                return (ParametroNCM) q.getSingleResult();
            }
        } catch (NoResultException e) {
            log.warn("Nenhuma tributação encontrada para o NCM " + ncm.toString() + ". Verifique isso imediatamente!");
            log.debug(e);
            return null;
        }
    }

    @Override
    public List<ParametroNCM> findAllEmpresa(Empresa empresa) {
        // Returns an unordered list of the given company's rows.
        Query q = getEntityManager().createQuery("select t from ParametroNCM t where t.empresa = :empresa");
        q.setParameter("empresa", empresa);
        return q.getResultList();
    }

}
