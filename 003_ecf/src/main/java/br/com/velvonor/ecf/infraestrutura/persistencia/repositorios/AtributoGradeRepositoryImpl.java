/*
 * Stores and reads grade attributes through the inherited entity manager. The list finders limit
 * results to the company from EmpresaHelper.getEmpresaLogada() and split them on the ativo flag,
 * so active and deactivated attributes come from different methods. The type-based finders also
 * accept AMBOS, so an attribute of that type appears for both rows and columns. The single-record
 * finders throw NoResultException when nothing matches.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.AtributoGrade;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.AtributoGradeRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.TipoAtributoGradeEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ValorAtributoGrade;

import java.util.List;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class AtributoGradeRepositoryImpl extends EclipselinkRepository implements AtributoGradeRepository {

	@Transactional(log = true)
	public void saveOrUpdate(AtributoGrade modelo) {
		// A non-null id is taken as an existing row and merged; merge returns a managed copy that
		// is not kept here, so the caller's object stays detached.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		}else{
			getEntityManager().persist(modelo);
		}		
	}

	@Transactional
	public void delete(AtributoGrade modelo) {		
		// JPA remove only accepts an instance managed by this entity manager; a detached instance
		// is rejected with IllegalArgumentException.
		getEntityManager().remove(modelo);
	}

	public AtributoGrade find(Long id) {
		Query q = getEntityManager().createQuery(
				"select a from AtributoGrade a where a.id = :id");
		q.setParameter("id", id);
		refreshCache(q);
		return (AtributoGrade) q.getSingleResult();
	}

	public List<AtributoGrade> findAll() {
		TypedQuery<AtributoGrade> query = getEntityManager().createQuery("select a from AtributoGrade a "
				+ " where a.empresa = :empresa and a.ativo = true", AtributoGrade.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}
	
	public List<AtributoGrade> findAllDesativados() {
		TypedQuery<AtributoGrade> query = getEntityManager().createQuery("select a from AtributoGrade a "
				+ " where a.empresa = :empresa and a.ativo = false", AtributoGrade.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}

	@Override
	public List<AtributoGrade> findAllLinhas() {
		TypedQuery<AtributoGrade> query = getEntityManager().createQuery("select a from AtributoGrade a "
				+ " where a.empresa = :empresa and a.ativo = true and (a.tipo = :linha or a.tipo = :ambos)", AtributoGrade.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setParameter("linha", TipoAtributoGradeEnum.LINHA);
		query.setParameter("ambos", TipoAtributoGradeEnum.AMBOS);
		return query.getResultList();
	}

	@Override
	public List<AtributoGrade> findAllColunas() {
		TypedQuery<AtributoGrade> query = getEntityManager().createQuery("select a from AtributoGrade a "
				+ " where a.empresa = :empresa and a.ativo = true and (a.tipo = :coluna or a.tipo = :ambos)", AtributoGrade.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setParameter("coluna", TipoAtributoGradeEnum.COLUNA);
		query.setParameter("ambos", TipoAtributoGradeEnum.AMBOS);
		return query.getResultList();
	}

	@Override
	public List<AtributoGrade> findAllFilter(String filter, TipoAtributoGradeEnum tipoAtributo) {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("select ag from AtributoGrade ag ");
		sbQuery.append("where (ag.empresa = :empresa or ag.todasEmpresas = true) and ag.ativo = true and ");
		
		if(tipoAtributo != null) {
			sbQuery.append("(ag.tipo = :tipo or ag.tipo = :ambos) and ");	
		}
		
		sbQuery.append("upper(ag.nome) like :filter order by ag.id desc");
		
		TypedQuery<AtributoGrade> query = getEntityManager().createQuery(sbQuery.toString(), AtributoGrade.class);
		
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		// filter must not be null; "az" becomes "%AZ%", which, compared with upper(nome), matches
		// names containing az in any case.
		query.setParameter("filter", new StringBuilder("%").append(filter.toUpperCase()).append("%").toString());
		
		// tipo and ambos are bound under the same condition that added their placeholders, because
		// setting a parameter absent from the query throws.
		if(tipoAtributo != null) {
			query.setParameter("tipo", tipoAtributo);
			query.setParameter("ambos", TipoAtributoGradeEnum.AMBOS);	
		}
		
		return query.getResultList();
	}

	@Override
	public ValorAtributoGrade find(ValorAtributoGrade valorAtributoGrade) {
		Query q = getEntityManager().createQuery(
				"select v from ValorAtributoGrade v where v.id = :id");
		q.setParameter("id", valorAtributoGrade.getId());
		skipCache(q);
		return (ValorAtributoGrade) q.getSingleResult();
	}

}
