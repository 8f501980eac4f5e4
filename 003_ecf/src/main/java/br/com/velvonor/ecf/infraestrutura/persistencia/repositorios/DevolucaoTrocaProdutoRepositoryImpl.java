/*
 * Reads and writes return/exchange records (DevolucaoTrocaProduto) through the EntityManager
 * supplied by EclipselinkRepository. Every list query is restricted to the company returned by
 * EmpresaHelper.getEmpresaLogada(); only find and findUltimoNumero look across all companies. The
 * cancelled flag splits results into concluded (cancelada = false) and cancelled sets, and the
 * period variants add a BETWEEN on dataDevolucao. findAllPeriodoOptimized builds the same filters
 * in native SQL, adding each one only when its argument is present.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProdutoRepository;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class DevolucaoTrocaProdutoRepositoryImpl extends EclipselinkRepository 
	implements DevolucaoTrocaProdutoRepository {

    /**
     * Salva ou atualiza um DevolucaoTrocaProduto no banco de dados
     * 
     * @param modelo
     *            - Objeto DevolucaoTrocaProduto que sera salvo ou atualizado
     */
    @Override
    @Transactional(log=true)
    public void saveOrUpdate(DevolucaoTrocaProduto modelo) {
        // A non-null id marks a record already stored, so merge copies its state onto the managed
        // copy; a null id makes persist manage this very instance.
        if (modelo.getId() != null) {
        	getEntityManager().merge(modelo);
        } else {
        	getEntityManager().persist(modelo);
        }

    }

    /**
     * Remove um DevolucaoTrocaProduto do banco de dados
     * 
     * @param modelo
     *            - Objeto DevolucaoTrocaProduto que sera removido
     */
    @Override
    @Transactional
    public void delete(DevolucaoTrocaProduto modelo) {
    	// remove works only on a managed instance; under JPA rules, passing a detached object
    	// raises IllegalArgumentException, so callers must hand over an instance loaded in this
    	// EntityManager.
    	getEntityManager().remove(modelo);
    }

    /**
     * Busca um DevolucaoTrocaProduto na base de dados pelo seu id
     * 
     * @param id
     *            = id do DevolucaoTrocaProduto desejado
     * @return Objeto DevolucaoTrocaProduto referente ao id buscado
     */
    @Override
    public DevolucaoTrocaProduto find(Long id) {
        Query q = getEntityManager().createQuery(
                "select d from DevolucaoTrocaProduto d where d.id = :id");
        q.setParameter("id",id);
        // Not caught here: no match raises NoResultException, and more than one match raises
        // NonUniqueResultException.
        return (DevolucaoTrocaProduto) q.getSingleResult();
    }

    /**
     * Busca todos os DevolucaoTrocaProduto cadastrados no banco de dados
     * 
     * @return Lista com DevolucaoTrocaProduto encontrados
     */
    @Override
    public List<DevolucaoTrocaProduto> findAll() {
    	// Results come newest first, ordered by descending id.
    	Query q = getEntityManager().createQuery("select d from DevolucaoTrocaProduto d where d.empresa = :empresa order by d.id DESC");
    	q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
    	this.skipCache(q);
        return q.getResultList();
    }
    
    @Override
	public List<DevolucaoTrocaProduto> findAllConcluidas() {
    	// Unlike findAll, this query has no ORDER BY and skips neither the cache nor skipCache, so
    	// row order is whatever the database returns.
    	Query q = getEntityManager().createQuery("select d from DevolucaoTrocaProduto d where d.empresa = :empresa" +
    				" and d.cancelada = false");
    	q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        return q.getResultList();
	}
    
    @Override
    public List<DevolucaoTrocaProduto> findConcluidasPeriodo(Date dataInicial, Date dataFinal) {
        // BETWEEN includes both bounds, and the dates are compared exactly as passed, with no
        // truncation of the time of day.
        Query q = getEntityManager().createQuery(
        		"select d from DevolucaoTrocaProduto d " +
        		"where d.empresa = :empresa and d.cancelada = false and d.dataDevolucao " +
        				"between :dataIni and :dataFinal");
        q.setParameter("empresa",EmpresaHelper.getEmpresaLogada());
        q.setParameter("dataIni",dataInicial);
        q.setParameter("dataFinal",dataFinal);
        this.skipCache(q);
        return q.getResultList();
    }
    
    @Override
    public List<DevolucaoTrocaProduto> findAllCancelados() {
    	// Mirror of findAllConcluidas with cancelada = true, again with no ordering.
    	Query q = getEntityManager().createQuery("select d from DevolucaoTrocaProduto d where d.empresa = :empresa" +
    				" and d.cancelada = true");
    	q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        return q.getResultList();
    }

    @Override
    public List<DevolucaoTrocaProduto> findCanceladasPeriodo(Date dataInicial, Date dataFinal) {
        Query q = getEntityManager().createQuery(
        		"select d from DevolucaoTrocaProduto d " +
        		"where d.empresa = :empresa and d.cancelada = true and d.dataDevolucao " +
        				"between :dataIni and :dataFinal");
        q.setParameter("empresa",EmpresaHelper.getEmpresaLogada());
        q.setParameter("dataIni",dataInicial);
        q.setParameter("dataFinal",dataFinal);
        this.skipCache(q);
        return q.getResultList();
    }

    @Override
    public List<DevolucaoTrocaProduto> findAllPeriodo(Date dataInicial, Date dataFinal) {
        // No cancelled filter is applied, so concluded and cancelled records in the period both
        // come back.
        Query q = getEntityManager().createQuery(
        		"select d from DevolucaoTrocaProduto d " +
        		"where d.empresa = :empresa and d.dataDevolucao " +
        				"between :dataIni and :dataFinal");
        q.setParameter("empresa",EmpresaHelper.getEmpresaLogada());

        q.setParameter("dataIni",dataInicial);
        q.setParameter("dataFinal",dataFinal);
        this.skipCache(q);

        return q.getResultList();
    }
    
    @Override
    public Long findUltimoNumero() {
    	try {
    		// MAX runs over the whole table with no company filter. On an empty table it yields a
    		// single null row rather than no row, so the method then returns null.
    		String query = "select max(d.id) from DevolucaoTrocaProduto d";
    		Query q = createQuery(query);
    		// The refresh hint makes EclipseLink read the current value from the database instead
    		// of relying on cached objects.
    		q.setHint("eclipselink.refresh", "True");
    		return (Long)q.getSingleResult();
		} catch (NoResultException ex) {
			log.info("Não foi encontrado o número da última devolução/troca gerada!");
        	log.debug(ex);
		}
    	return null;
    }

	@Override
	public List<DevolucaoTrocaProduto> findAllPeriodoOptimized(Date dataInicial, Date dataFinal, Boolean canceladas) {
		try {
			final StringBuilder sbNativeQuery = new StringBuilder();
			// Each element of the returned list is a row of these ten columns, in this order, not
			// a mapped entity. DISTINCT removes rows that the joins could duplicate.
			sbNativeQuery.append("SELECT DISTINCT ");
			sbNativeQuery.append("devolucaotrocaproduto.id, ");
			sbNativeQuery.append("devolucaotrocaproduto.cancelada, ");
			sbNativeQuery.append("devolucaotrocaproduto.datadevolucao, ");
			sbNativeQuery.append("funcionario.nome, ");
			sbNativeQuery.append("devolucaotrocaproduto.clientenome, ");
			sbNativeQuery.append("devolucaotrocaproduto.clientecpfcnpj, ");
			sbNativeQuery.append("devolucaotrocaproduto.totaldevolucao, ");
			sbNativeQuery.append("devolucaotrocaproduto.totaltroca, ");
			sbNativeQuery.append("devolucaotrocaproduto.totalpago, ");
			sbNativeQuery.append("devolucaotrocaproduto.totalvale ");
			sbNativeQuery.append("FROM public.devolucaotrocaproduto ");
			sbNativeQuery.append("LEFT JOIN funcionario ");
			sbNativeQuery.append("ON funcionario.id = devolucaotrocaproduto.vendedor_id ");
			sbNativeQuery.append("LEFT JOIN clientefornecedor ");
			sbNativeQuery.append("ON clientefornecedor.id = devolucaotrocaproduto.cliente_id ");
			// EclipseLink binds ?name placeholders in native SQL by name, matching the
			// setParameter calls below.
			sbNativeQuery.append("WHERE devolucaotrocaproduto.empresa_id = ?empresa ");
			
			// The date filter applies only when both bounds are given; a single null bound drops
			// it entirely. The ::date cast removes the time, so a return at 18:00 on the same day
			// as dataFinal is still included.
			if (dataInicial != null && dataFinal != null ) 
				sbNativeQuery.append("AND (devolucaotrocaproduto.datadevolucao::date between ?di and ?df ) ");
			
			// A null canceladas returns both concluded and cancelled records.
			if (canceladas != null) 
				sbNativeQuery.append("AND devolucaotrocaproduto.cancelada = ?cancelada ");
			
			sbNativeQuery.append("ORDER BY devolucaotrocaproduto.id DESC ");
			
			final Query q = this.getEntityManager().createNativeQuery(sbNativeQuery.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			
			// These conditions must match the ones used to append SQL above, so that every
			// placeholder in the text gets exactly one bound value.
			if (dataInicial != null && dataFinal != null )
				q.setParameter("di", dataInicial).setParameter("df", dataFinal);
			
			if (canceladas != null) 
				q.setParameter("cancelada", canceladas);
			
			return q.getResultList();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta das devoluções troca: " + e.getMessage(), e);
			return Lists.newArrayList();
		}
    }

}
