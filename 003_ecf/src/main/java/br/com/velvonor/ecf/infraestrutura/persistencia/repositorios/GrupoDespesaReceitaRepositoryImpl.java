/*
 * Persists and queries GrupoDespesaReceita records; each record belongs to one empresa or is
 * shared by all through todasEmpresas, and numero is its code. Most lookups combine the logged-in
 * or given company with shared records, but findAll(Empresa), findAllDesativados and the two
 * isCadastrado checks look at the company's own rows only. Single-row lookups cap results at one
 * and turn NoResultException into null. findAllFilter matches text against the description, and
 * also against numero when the text is a number. retornaUltimoCodigo reads the largest numero with
 * native SQL.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceitaRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class GrupoDespesaReceitaRepositoryImpl extends EclipselinkRepository implements
        GrupoDespesaReceitaRepository {

    /**
     * The unqualified log in this class's methods resolves to this class's own log4j logger.
     */
    private static Logger log = Logger.getLogger(GrupoDespesaReceitaRepositoryImpl.class);

    @Override
    @Transactional(log = true)
    public void saveOrUpdate(GrupoDespesaReceita modelo) {
        // A null id persists a new row; otherwise the state is merged and the managed copy that
        // merge returns is discarded.
        if(modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }
    }

    @Override
    @Transactional
    public void delete(GrupoDespesaReceita modelo) {
        getEntityManager().remove(modelo);
    }

    @Override
    public GrupoDespesaReceita find(Long id) {
        return getEntityManager().find(GrupoDespesaReceita.class, id);
    }

    @Override
    public List<GrupoDespesaReceita> findAll() {
        String query = "select g from GrupoDespesaReceita g where g.ativo = true and (g.empresa = :emp or g.todasEmpresas = true) order by g.descricao";
        Query q = createQuery(query);
        q.setParameter("emp", EmpresaHelper.getEmpresaLogada());
        return q.getResultList();
    }

    @Override
    public List<GrupoDespesaReceita> findAll(Empresa empresa) {
        // Unlike findAll(), this excludes shared records and returns only the company's own active
        // ones, ordered by description.
        String query = "select g from GrupoDespesaReceita g where g.ativo = true and (g.empresa = :emp and g.todasEmpresas = false) order by g.descricao";
        Query q = createQuery(query);
        q.setParameter("emp", empresa);
        return q.getResultList();
    }

    @Override
    public List<GrupoDespesaReceita> findAllDesativados(Empresa empresa) {
        // Returns the company's inactive records in no set order.
        String query = "select g from GrupoDespesaReceita g where g.empresa = :emp and g.ativo = false";
        Query q = createQuery(query);
        q.setParameter("emp", empresa);
        return q.getResultList();
    }

    @Override
    public GrupoDespesaReceita getGrupoPadrao(Empresa empresa) {
        try {
            // The default group is the one with numero 1. setMaxResults(1) keeps getSingleResult
            // from failing when both the company's own and a shared numero 1 exist, but with no
            // order by, which of them comes back is not fixed. The result is null when neither
            // exists.
            String query = "select g from GrupoDespesaReceita g where g.numero = 1 and (g.empresa = :emp or g.todasEmpresas = true)";
            Query q = createQuery(query);
            q.setParameter("emp", empresa);
            q.setMaxResults(1);
            return (GrupoDespesaReceita) q.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }

    }

    @Override
    public GrupoDespesaReceita findByCodigo(Long codigo) {
        try {
            // Applies the same company-or-shared rule as getGrupoPadrao, but for any numero and
            // the logged-in company, and it bypasses the cache.
            Query q = createQuery("select g from GrupoDespesaReceita g where g.numero = :numero and (g.empresa = :emp or g.todasEmpresas = true)");
            q.setParameter("numero", codigo);
            q.setParameter("emp", EmpresaHelper.getEmpresaLogada());
            q.setMaxResults(1);
            skipCache(q);
            return (GrupoDespesaReceita) q.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    @Override
    public List<GrupoDespesaReceita> findAllFilter(String filter) {
        try {
            Long numero = null;
            try {
                // A filter that parses as a Long, such as "12", also matches numero 12. Text like
                // "abc" fails parsing, is logged, and leaves numero null, so only the description
                // is searched.
                if (StringUtils.isNotBlank(filter)) {
                    numero = Long.valueOf(filter);
                }
            } catch (NumberFormatException e) {
                log.error("Não foi possivel converter o filtro para um Long: "+e.getMessage());
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("SELECT G ");
            stringBuilder.append("FROM GrupoDespesaReceita G ");
            stringBuilder.append("WHERE (G.empresa = :empresa or G.todasEmpresas = true) ");
            stringBuilder.append(" AND G.ativo = true");
            
            if(numero != null) {
                stringBuilder.append(" AND ((G.numero = cast(:numero as numeric)");
                stringBuilder.append("   OR UPPER(G.descricao) like :filter  ))");
            } else {
                stringBuilder.append("   AND (UPPER(G.descricao) like :filter )");    
            }
            
            stringBuilder.append(" order by G.descricao");
            Query q = getEntityManager().createQuery(stringBuilder.toString());
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
            if(numero != null) {
                q.setParameter("numero", numero);
            }
            // The description is matched as a case-insensitive substring, so "12" becomes "%12%".
            // A null filter fails on toUpperCase here and, like any other error in this method, is
            // logged and turned into a null result instead of an empty list.
            q.setParameter("filter", "%" + filter.toUpperCase() + "%");
            skipCache(q);
            return q.getResultList();
        } catch (Exception e) {
            log.error("Ocorreu um erro ao fazer a consulta filtrando o grupo: "+e.getMessage(), e);
            return null;
        }
    }

    @Override
    public Long retornaUltimoCodigo() {
        // Native SQL runs over the whole table with no company filter, and SQL MAX gives null when
        // the table has no rows.
        Query q = getEntityManager().createNativeQuery("select max(numero) from grupodespesareceita");
        return (Long) q.getSingleResult();
    }

    @Override
    public GrupoDespesaReceita isDescricaoCadastrado(String descricao) {
        // Does a case-insensitive exact match on the description among the company's own rows,
        // active or not, with shared records excluded. It returns the first match or null, so a
        // non-null result means the description is already taken.
        Query q = getEntityManager().createQuery("select g from GrupoDespesaReceita g where upper(g.descricao) = :descricao and g.empresa = :empresa");
        q.setParameter("descricao", descricao.toUpperCase());
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        q.setMaxResults(1);
        try {
            return (GrupoDespesaReceita) q.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    @Override
    public GrupoDespesaReceita isCodigoCadastrado(Long numero) {
        // Runs the same check on numero: the company's own rows in either state count, and shared
        // ones do not.
        Query q = getEntityManager().createQuery("select g from GrupoDespesaReceita g where g.numero = :numero and g.empresa = :empresa");
        q.setParameter("numero",numero );
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        q.setMaxResults(1);
        try {
            return (GrupoDespesaReceita) q.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }
}
