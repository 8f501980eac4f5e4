/*
 * Persists and queries delivery-fee records (TaxaEntrega) through the JPA entity manager inherited
 * from EclipselinkRepository, with most reads scoped to the company returned by
 * EmpresaHelper.getEmpresaLogada(). The list reads split records by the ativo flag.
 * findTaxaByBairroCidade builds native SQL that joins the per-neighbourhood rows of each fee.
 * getBairrosAutoComplete reuses findAll and turns each named neighbourhood into a "name - price"
 * label.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.taxaEntrega.TaxaEntrega;
import br.com.velvonor.ecf.dominio.modelo.taxaEntrega.TaxaEntregaBairros;
import br.com.velvonor.ecf.dominio.modelo.taxaEntrega.TaxaEntregaRepository;

import com.google.common.collect.Lists;

import java.text.NumberFormat;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;

public class TaxaEntregaRepositoryImpl extends EclipselinkRepository implements TaxaEntregaRepository {

	@Override
	@Transactional(log=true)
	public void saveOrUpdate(TaxaEntrega modelo) {
		// A null id means a new row, so it is persisted; otherwise merge copies the given state
		// onto the managed instance.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional(log=true)
	public void delete(TaxaEntrega modelo) {
		// The argument is replaced by the managed instance found by id, because remove accepts
		// only managed entities.
		modelo = getEntityManager().find(TaxaEntrega.class, modelo.getId());
		getEntityManager().remove(modelo);
	}

	@Override
	public TaxaEntrega find(Long id) {
		Query q = getEntityManager().createQuery("select f from TaxaEntrega f where f.id = :id");
		q.setParameter("id", id);
		// getSingleResult throws NoResultException when no row has this id; it is not caught here.
		return (TaxaEntrega) q.getSingleResult();
	}

	@Override
	public List<TaxaEntrega> findAll() {
		TypedQuery<TaxaEntrega> q = createTypedQuery("select f from TaxaEntrega f where f.empresa = :empresa and f.ativo = true order by f.nome", TaxaEntrega.class);
		// Only active rows of the logged-in company, sorted by nome. findAll(Empresa) runs the
		// same query for a given company.
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}
	
	@Override
	public List<TaxaEntrega> findAll(Empresa emp) {
		TypedQuery<TaxaEntrega> q = createTypedQuery("select f from TaxaEntrega f where f.empresa = :empresa and f.ativo = true order by f.nome", TaxaEntrega.class);
		q.setParameter("empresa", emp);
		return q.getResultList();
	}

	@Override
	public Long retornaUltimoCodigo() {
		// Native max over the whole table, with no company filter, so it yields the highest code
		// across all companies and null when the table is empty.
		Query q = getEntityManager().createNativeQuery("select max(codigo) from TaxaEntrega");
		return (Long) q.getSingleResult(); 
	}

	@Override
	public List<TaxaEntrega> findAllDesativados() {
		TypedQuery<TaxaEntrega> q = createTypedQuery("select f from TaxaEntrega f where f.empresa = :empresa and f.ativo = false order by f.nome", TaxaEntrega.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<TaxaEntrega> findTaxaByBairroCidade(String bairro, Municipio municipio) {
		try{
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT DISTINCT taxa.* ");
			sbSql.append("FROM TaxaEntrega taxa ");
			sbSql.append("LEFT JOIN TaxaEntregaBairros bairro on bairro.taxaentrega_id = taxa.id ");
			// The LEFT JOIN keeps a fee that has no neighbourhood rows, with its bairro columns
			// null, which the "bairro is null" branch below relies on. DISTINCT collapses the
			// repeats that occur when several neighbourhoods of one fee match.
			sbSql.append("WHERE taxa.ativo = true and taxa.empresa_id = ?empresa ");
			
			if(municipio != null)
				sbSql.append(" AND bairro.municipio_id = ?municipio ");
			
			// A null bairro selects fees whose joined neighbourhood name is null; any non-null
			// value, even an empty one, adds the LIKE filter instead.
			if(bairro!=null)
				sbSql.append(" AND (UNACCENT(UPPER(bairro.bairro)) like ?filter) ");
			else
				sbSql.append(" AND bairro.bairro is null ");
			
			Query q = getEntityManager().createNativeQuery(sbSql.toString(), TaxaEntrega.class);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			if(municipio != null)
				q.setParameter("municipio", municipio.getId());
			
			// espaços viram curinga para casar as palavras em qualquer posição
			if(StringUtils.isNotEmpty(bairro)){
				bairro = FormatterHelper.normalizarString(bairro);
				bairro = bairro.replaceAll(" ", "%").toUpperCase();
			}
			
			// For example, "santa rita", if normalization leaves it as is, becomes the pattern
			// %SANTA%RITA% and matches "VILA SANTA RITA". An empty string skips the transformation
			// and binds %%, which matches every non-null name.
			if(bairro!=null)
				q.setParameter("filter", new StringBuilder("%").append(bairro).append("%").toString());
			
			return q.getResultList();
		}catch (NoResultException e){
			log.info("Nenhum bairro encontrado para a pesquisa");
			log.debug(e);
		}
		// Reached only through the catch; callers get an empty list rather than null.
		return Lists.newArrayList();
	}
	
	@Override
	public List<TaxaEntrega> findTaxaEntregaPadrao() {
		// Active fees of the logged-in company flagged padrao, lowest id first; more than one row
		// can come back.
		Query q =  getEntityManager().createQuery("select f from TaxaEntrega f where f.empresa = :empresa and f.ativo = true and  f.padrao = true order by f.id");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();		
	}
	@Override
	public String[] getBairrosAutoComplete() {
		// Goes through findAll, so only active fees of the logged-in company contribute. Each
		// non-null neighbourhood name becomes one entry, so a fee with three named neighbourhoods
		// yields three labels carrying the same price in the default locale's currency format.
		List<TaxaEntrega> taxas = this.findAll();
		List<String> nomes = Lists.newArrayList();
		
		for (TaxaEntrega taxa : taxas) {
			for (TaxaEntregaBairros bairro : taxa.getBairros()) {
				if(bairro.getBairro()!=null)
					nomes.add( new StringBuilder(bairro.getBairro()).append(" - ").append(NumberFormat.getCurrencyInstance().format(taxa.getValor())).toString());
			}
		}
		return nomes.toArray(new String[nomes.size()]);
	}
}
